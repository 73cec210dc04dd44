package app.text

/**
 * The text itself when it is at most maxLength characters long, else null.
 */
fun String.limitLength(maxLength: Int): String? = takeIf { length <= maxLength }
