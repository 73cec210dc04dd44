/*
 * Maps processing outcomes to integer codes: 200, 100 and 0.
 */
package app.upload.status

enum class ProcessingStatus(val code: Int) {
    SUCCESS(200),
    IN_PROGRESS(100),
    ERROR(0)
}
