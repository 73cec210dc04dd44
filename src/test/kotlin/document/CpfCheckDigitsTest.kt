/*
 * Checks how CpfEditText judges a CPF typed into its four fields. stateOf builds a fresh view,
 * splits the formatted number at the dots and the dash into those fields, and returns the state
 * the view then holds, so each assertion starts from scratch.
 */
package document

import android.widget.EditText
import android.app.Activity
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.feature.document.fragment.CpfEditText
import com.bravirex.sdk_components.feature.document.fragment.CpfEditText.CpfState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CpfCheckDigitsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun stateOf(cpf: String): CpfState {
        val view = CpfEditText(activity)
        val parts = cpf.split('.', '-')
        // A short input leaves its missing fields empty; "..-" splits into four empty parts.
        listOf(R.id.et1, R.id.et2, R.id.et3, R.id.et4).forEachIndexed { i, id ->
            view.findViewById<EditText>(id).setText(parts.getOrElse(i) { "" })
        }
        return view.state.value
    }

    @Test
    fun onlyACpfWhoseTwoCheckDigitsMatchIsValid() {
        // By the CPF rule, 111444777 weighted 10 down to 2 sums to 162 and 162 × 10 mod 11 = 3;
        // adding that 3, weighted 11 down to 2 gives 204 and 204 × 10 mod 11 = 5, hence 35.
        assertEquals(CpfState.ValidState, stateOf("111.444.777-35"))
        assertEquals(CpfState.ValidState, stateOf("529.982.247-25"))
        // A remainder of 10 becomes check digit 0.
        assertEquals(CpfState.ValidState, stateOf("123.456.789-09"))
        assertEquals(CpfState.InvalidState, stateOf("111.444.777-36"))
        assertEquals(CpfState.InvalidState, stateOf("111.444.777-45"))
        // Both sums hold for eleven equal digits, which are still refused.
        assertEquals(CpfState.InvalidState, stateOf("111.111.111-11"))
        // A single check digit leaves the last field short, which is reported as invalid, not
        // empty.
        assertEquals(CpfState.InvalidState, stateOf("111.444.777-3"))
        assertEquals(CpfState.EmptyState, stateOf("..-"))
    }
}
