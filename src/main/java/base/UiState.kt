package base

/** A screen state of the article screen. */
interface UiState
