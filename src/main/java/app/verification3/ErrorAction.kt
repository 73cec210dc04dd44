/*
 * Lists the two actions offered after an error: retry or close.
 */
package app.verification3

enum class ErrorAction {
  RETRY,
  CLOSE
}
