package base

/** What is handed to the article screen besides its state. */
interface ViewState
