/*
 * Builds one regex lazily and shares it through getInstance. matches tests the whole string, so an
 * empty string passes.
 */
package app.symbols

/**
 * The characters a free-text input accepts: letters, digits, spaces and common punctuation.
 */
class AllowedSymbols private constructor() {
    private val pattern = Regex("[\\p{L}\\p{N}\\s.,'@_+\\-()/&#]*")

    fun matches(text: String): Boolean = pattern.matches(text)

    companion object {
        private val shared by lazy { AllowedSymbols() }

        fun getInstance() = shared
    }
}
