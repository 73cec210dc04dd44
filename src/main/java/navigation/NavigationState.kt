/*
 * Navigation states with the string ids sent to analytics; REOPENED is reported as started.
 */
package navigation

internal enum class NavigationState(val id: String) {
    OPENED("opened"),
    REOPENED("started")
}
