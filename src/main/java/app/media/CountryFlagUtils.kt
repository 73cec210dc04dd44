/*
 * Turns a two-letter country code into its flag emoji and returns any other input unchanged.
 */
package app.media

fun String.toFlagEmoji(): String {
    if (this.length != 2) return this
    val countryCode = this.uppercase()
    // Maps A to Z onto regional indicator symbols; for example, F is 0x46, so 0x46 - 0x41 +
    // 0x1F1E6 = 0x1F1EB.
    val firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6
    val secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6

    return if (Character.isLetter(countryCode[0]) && Character.isLetter(countryCode[1])) {
        String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
    } else {
        this
    }
}
