/*
 * Keeps one mutable string in a process-wide singleton that any code can read or overwrite.
 */
package app.common

object GlobalStringHolder {

    var value: String = ""
}
