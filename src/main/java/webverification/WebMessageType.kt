/*
 * Pairs each type with its wire name, which rawValue returns for matching incoming messages.
 */
package webverification

/**
 * The message types the web page posts through AndroidBridge.postMessage, by their wire names.
 */
enum class WebMessageType(private val value: String) {
    HANDSHAKE("Handshake"),
    CLOSE("Close"),
    INTERRUPT("Interrupt"),
    ERROR("Error"),
    SKIP("Skip");

    fun rawValue(): String = value
}
