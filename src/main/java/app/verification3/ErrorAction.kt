package app.verification3

/**
 * The two choices offered after an error: retry or close.
 */
internal enum class ErrorAction {
  RETRY,
  CLOSE
}
