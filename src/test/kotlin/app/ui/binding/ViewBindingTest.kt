/*
 * Checks view bindings under Robolectric. bind looks up each view by id and throws when a required
 * one is missing, and ViewBindingProperty caches a fragment's binding for as long as its view
 * lives. UploadFragment is the test host; its binding is built lazily from requireView on first
 * read.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingProperty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewBindingTest {

    class UploadFragment : Fragment(R.layout.metamap_fragment_selfie_upload) {
        /**
         * The factory can only run after the fragment has a view, since requireView throws before
         * onCreateView.
         */
        val binding by ViewBindingProperty { fragment: Fragment -> SelfieUploadBinding.bind(fragment.requireView()) }
    }

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun bindFindsEveryViewOfItsLayoutOrNamesTheMissingOne() {
        val item = RequiredDocumentsItemBinding.inflate(LayoutInflater.from(activity), FrameLayout(activity), false)
        // Property names need not match the ids: ivSecondDocument is exposed as
        // secondDocumentImage, and viewDividerBottomAnd as bottomAndDivider.
        assertSame(item.root.findViewById(R.id.ivSecondDocument), item.secondDocumentImage)
        assertSame(item.root.findViewById(R.id.viewDividerBottomAnd), item.bottomAndDivider)

        val partial = androidx.constraintlayout.widget.ConstraintLayout(activity).apply {
            addView(ProgressBar(activity).apply { id = R.id.pbProgress })
        }
        // The layout holds only pbProgress, so bind fails on a required view it cannot find. The
        // exception message gives that view's full resource name.
        val error = assertThrows(NullPointerException::class.java) { WebVerificationBinding.bind(partial) }
        assertEquals("Missing required view with ID: com.bravirex.metamap_sdk:id/wvWebVerification", error.message)
    }

    @Test
    fun delegateKeepsTheBindingUntilTheViewIsRecreated() {
        val fragment = UploadFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val first = fragment.binding
        assertSame(first, fragment.binding)
        assertSame(fragment.requireView(), first.root)

        // Detach destroys the fragment's view and attach creates a new one, so the delegate must
        // drop the first binding and bind the new root.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        val second = fragment.binding
        assertNotSame(first, second)
        assertSame(fragment.requireView(), second.root)
    }
}
