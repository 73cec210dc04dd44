/*
 * Collects an 11-digit CPF number across four input fields and publishes whether it is empty,
 * valid or invalid. Each field's watcher moves focus forward when the field reaches three digits
 * and back when it is emptied. It then revalidates all four fields together. Validation counts the
 * digits, rejects one repeated digit, checks both check digits, sets the error styling and writes
 * the result to a StateFlow for callers to collect.
 */
package com.bravirex.sdk_components.feature.document.fragment

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bravirex.metamap_sdk.R
import app.ui.binding.MultiInputBinding
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class CpfEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object

    private val stateFlow = MutableStateFlow<CpfState>(CpfState.EmptyState)
    val state: StateFlow<CpfState> = stateFlow
    private val binding: MultiInputBinding

    /**
     * Order matters: the validators read the digits in this sequence as positions 0 to 10.
     */
    private var cpfFields: ArrayList<EditText>

    init {
        LayoutInflater.from(context).inflate(R.layout.metamap_cpf_edit_text, this, true)
        binding = MultiInputBinding.bind(this)
        cpfFields = arrayListOf(
            binding.et1,
            binding.et2,
            binding.et3,
            binding.et4
        )

        // The first field has no previous field and the last has no next one, so focus stops at
        // both ends.
        watchField(binding.et1, binding.et2, etBefore = null)
        watchField(binding.et2, binding.et3, binding.et1)
        watchField(binding.et3, binding.et4, binding.et2)
        watchField(binding.et4, etTo = null, binding.et3)
    }

    private fun watchField(etFrom: EditText, etTo: EditText?, etBefore: EditText?, maxDigits: Int = 3) {
        etFrom.addTextChangedListener(CpfTextWatcher(maxDigits, etTo, etBefore, this@CpfEditText))
    }

    private fun resetFieldStyles() {
        binding.errorText.visibility = INVISIBLE
        cpfFields.forEach {
            it.background = ContextCompat.getDrawable(binding.et1.context, R.drawable.metamap_bg_et_cpf_normal)
        }
    }

    private fun allDigitsEqual(): Boolean {
        val uniqueFields = mutableSetOf<Char>()
        // Characters from all fields go into one set. A size of 1 means every digit is the same,
        // as in 111.111.111-11, which passes both checksums and needs this separate rejection.
        cpfFields.forEach { uniqueFields.addAll(it.text.toString().toCharArray().toSet()) }
        return uniqueFields.size == 1
    }

    /**
     * Relies on validate having counted exactly 11 digits. For example, with 111.444.777-35 the
     * first nine digits weighted 10 down to 2 sum to 162, and 1620 % 11 is 3, which matches digit
     * 9. Weighting ten digits from 11 down to 2 gives 204, and 2040 % 11 is 5, which matches digit
     * 10.
     */
    private fun isValidCpf(): Boolean {
        val digitArray = arrayListOf<Int>()
        cpfFields.forEach { it.text.toString().toCharArray().forEach { digit -> digitArray.add(digit.toString().toInt()) } }

        var sum = 0
        for (i in 0..8) {
            sum += digitArray[i] * (10 - i)
        }
        // The final % 10 turns a remainder of 10 into a check digit of 0.
        if (sum * 10 % 11 % 10 != digitArray[9]) return false

        sum = 0
        for (i in 0..9) {
            sum += digitArray[i] * (11 - i)
        }
        return sum * 10 % 11 % 10 == digitArray[10]
    }

    private fun showErrorStyles() {
        binding.errorText.visibility = VISIBLE
        cpfFields.forEach {
            it.background = ContextCompat.getDrawable(binding.et1.context, R.drawable.metamap_bg_et_cpf_error)
        }
    }

    /**
     * Separators are added even for empty fields, so an untouched input gives "..-".
     */
    val text: String
        get() = binding.et1.text.toString() +
                '.' + binding.et2.text.toString() +
                '.' + binding.et3.text.toString() +
                '-' + binding.et4.text.toString()

    private fun validate() {
        val digitCount = cpfFields.sumOf { it.text.length }
        // Error styling appears only for a complete 11-digit number that fails. A partial entry is
        // Invalid but keeps the normal style.
        stateFlow.value = if (digitCount != 0) {
            if (digitCount == 11) {
                if (!allDigitsEqual() && isValidCpf()) {
                    resetFieldStyles()
                    CpfState.ValidState
                } else {
                    showErrorStyles()
                    CpfState.InvalidState
                }
            } else {
                resetFieldStyles()
                CpfState.InvalidState
            }
        } else {
            resetFieldStyles()
            CpfState.EmptyState
        }
    }

    private class CpfTextWatcher(
        private val maxDigits: Int,
        private val nextField: EditText?,
        private val previousField: EditText?,
        private val owner: CpfEditText
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            // A null Editable matches neither branch, so only validation runs.
            when (s?.length) {
                maxDigits -> nextField?.requestFocus()
                0 -> previousField?.requestFocus()
            }
            owner.validate()
        }
    }

    internal sealed class CpfState {
        object EmptyState : CpfState()
        object ValidState : CpfState()
        object InvalidState : CpfState()
    }
}
