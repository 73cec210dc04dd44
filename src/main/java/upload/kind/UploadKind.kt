/*
 * Pairs each upload kind's code with its multipart key; both liveness kinds share the key video.
 */
package upload.kind

internal enum class UploadKind(val code: String, val multiPartKey: String) {
    DOCUMENT("document-photo", "document"),
    CUSTOM_DOCUMENT("custom-document-photo", "custom-document"),
    SELFIE("selfie-photo", "selfie"),
    VIDEO_LIVENESS("selfie-video", "video"),
    VOICE_LIVENESS("voice-video", "video")
}
