package esign

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.featue_common.ui.common.VerificationSuccessFragment
import com.bravirex.sdk_components.feature.esign.ESignHostFragment
import com.bravirex.sdk_components.feature.start_verification.StartVerificationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.VerificationStub
import testing.LaunchHelper

/** The e-signature, location, web and connection jobs, each run from the start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ESignAreaJobsTest {
    private lateinit var stub: VerificationStub
    private var launch: LaunchHelper? = null

    @Before
    fun startStub() {
        stub = VerificationStub().start()
    }

    @After
    fun stop() {
        launch?.close()
        stub.stop()
    }

    private fun start(flowId: String): LaunchHelper =
        LaunchHelper.launch(stub, "stub-client-esign", flowId).also { launch = it }.apply {
            waitFor<StartVerificationFragment>().requireView().findViewById<View>(R.id.btnActionPrimary).performClick()
        }

    private fun LaunchHelper.click(id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun eSignatureReadsEachDocumentToItsEndThenSigns() {
        val l = start("flow-esign")
        val host = l.waitFor<ESignHostFragment>()
        for (doc in listOf("stub-terms", "stub-privacy")) {
            val page = host.childFragmentManager.fragments.single().requireView()
            val pages = page.findViewById<RecyclerView>(R.id.rvPdf)
            l.waitUntil(what = "$doc's pages") { (pages.adapter?.itemCount ?: 0) > 0 }
            val next = page.findViewById<View>(if (doc == "stub-terms") R.id.btnNext else R.id.btnSign)
            page.findViewById<EditText>(R.id.etName).setText("Ana Stand-in")
            assertFalse("$doc: no action before its end is reached", next.isEnabled)

            page.findViewById<View>(R.id.tvOpenPDF).performClick()
            val viewer = shadowOf(l.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, viewer.action)
            assertTrue("$doc opened: ${viewer.data}", viewer.data!!.lastPathSegment!!.startsWith(doc))

            pages.smoothScrollBy(0, 10_000)
            l.waitUntil(what = "$doc scrolled to its end") { next.isEnabled }
            next.performClick()
            if (doc == "stub-terms") l.waitUntil(what = "the next document") { host.childFragmentManager.fragments.singleOrNull()?.view !== page }
        }
        l.waitFor<VerificationSuccessFragment>()
    }
}
