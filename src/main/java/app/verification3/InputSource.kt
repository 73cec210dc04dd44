/*
 * Lists where an input comes from, each with a string id.
 */
package app.verification3

public enum class InputSource(public val id: String) {
    CAMERA("camera"),
    GALLERY("gallery"),
    NATIVE_CAMERA("nativeCamera");
}
