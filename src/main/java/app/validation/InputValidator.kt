package app.validation

import app.symbols.AllowedSymbols
import app.text.limitLength

class InputValidator(
    private val maxLength: Int?,
) {
    /** Checks [item] against [AllowedSymbols], after applying [maxLength] when it is set. */
    fun isValid(item: String): Boolean {
        return if (maxLength != null) {
            val newItem = item.limitLength(maxLength)
            // A null from limitLength makes the item invalid; without maxLength the item is
            // checked whole.
            newItem?.let { AllowedSymbols.getInstance().matches(it) } ?: false
        } else {
            AllowedSymbols.getInstance().matches(item)
        }
    }
}
