/*
 * Drives the documents flow end to end against a VerificationStub server, from the host's launch
 * to the result the host receives. The run goes through the start screen and required documents, a
 * country and a document, and a picked document photo. It continues with proof of residence (its
 * own country, type and photo), then a selfie answered through the camera app, and ends at the
 * success screen. Each screen is awaited with LaunchHelper.waitFor before anything is done on it.
 * Every tap goes through tap(), which first advances the main looper past the screens' click
 * debounce. Picked photos are written as files and returned as FileProvider content URIs,
 * answering the GET_CONTENT request the screen started.
 */
package start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.SearchView
import android.widget.Spinner
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.featue_common.ui.common.VerificationSuccessFragment
import com.bravirex.sdk_components.feature.document.doc_hint.DocumentHintFragment
import com.bravirex.sdk_components.feature.document.fragment.DocumentPreviewFragment
import com.bravirex.sdk_components.feature.document.fragment.ProofOfResidenceHintFragment
import com.bravirex.sdk_components.feature.document.fragment.SelectCountryFragment
import com.bravirex.sdk_components.feature.document.fragment.SelectPorTypeFragment
import com.bravirex.sdk_components.feature.document.fragment.SelectDocumentFragment
import com.bravirex.sdk_components.feature.document.required_doc.RequiredDocumentsFragment
import com.bravirex.sdk_components.feature.selfie.SelfieHintFragment
import com.bravirex.sdk_components.feature.selfie.SelfiePreviewFragment
import com.bravirex.sdk_components.feature.start_verification.StartVerificationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.VerificationStub
import testing.BiometryDevices
import testing.LaunchHelper
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** One whole verification of flow-documents as a user goes through it, from the host's start to its result. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentsFlowRunTest {
    /**
     * The stub starts as soon as the test instance is built, before any launch, and stop() shuts
     * it down after each test.
     */
    private val stub = VerificationStub().start()
    /**
     * Assigned only inside the test. stop() checks isInitialized so that a test failing before the
     * launch still stops the stub.
     */
    private lateinit var l: LaunchHelper
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun stop() {
        if (this::l.isInitialized) l.close()
        stub.stop()
    }

    @Test
    fun documentsThenSelfieEndWithTheResultAtTheHost() {
        BiometryDevices.grant(Manifest.permission.CAMERA)
        // The camera is set up before the launch because CameraX reads the camera list when it
        // initialises. The selfie itself is answered later through the camera app.
        BiometryDevices.frontCameraThatCannotBind()
        l = LaunchHelper.launch(stub, "stub-client-documents", "flow-documents")
        tap(l.waitFor<StartVerificationFragment>(), R.id.btnActionPrimary)
        tap(l.waitFor<RequiredDocumentsFragment>(), R.id.btnActionPrimary)

        val select = l.waitFor<SelectDocumentFragment>()
        chooseCountry(select, R.id.textCountry, "Mexico")
        // The RecyclerView lays out its rows asynchronously, so the click waits until position 0
        // has a view holder.
        l.waitUntil(what = "the document list") {
            select.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0) != null
        }
        select.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // On the hint screen, the secondary button starts the file picker that pick() answers.
        tap(l.waitFor<DocumentHintFragment>(), R.id.btnActionSecondary)
        pick(picture("passport.jpg"))
        tap(l.waitFor<DocumentPreviewFragment>(), R.id.ivUploadCTA)

        // The longer 30-second wait covers the document upload that runs before the residence step
        // appears.
        val residence = l.waitFor<SelectCountryFragment>(30_000)
        chooseCountry(residence, R.id.tvCountryName, "Mexico")
        tap(residence, R.id.btnActionPrimary)
        val type = l.waitFor<SelectPorTypeFragment>()
        // setSelection(1) chooses the spinner's second option; the Next tap then submits it.
        type.requireView().findViewById<Spinner>(R.id.spinnerProofOfOptionList).setSelection(1)
        tap(type, R.id.nextButton)
        tap(l.waitFor<ProofOfResidenceHintFragment>(), R.id.btnActionSecondary)
        pick(picture("bank-statement.jpg"))
        tap(l.waitFor<DocumentPreviewFragment>(), R.id.ivUploadCTA)

        tap(l.waitFor<SelfieHintFragment>(), R.id.btnActionPrimary)
        // flat = false gives the checker board, which the stub accepts as a face, unlike the flat
        // grey picture.
        BiometryDevices.answerCameraApp(l, BiometryDevices.picture(flat = false))
        tap(l.waitFor<SelfiePreviewFragment>(), R.id.ivUploadCTA)
        // The 45-second wait covers the final uploads that must finish before the success screen
        // opens.
        tap(l.waitFor<VerificationSuccessFragment>(45_000), R.id.btnActionPrimary)

        // deliverResult passes the finished activity's result to the host, which records it in
        // host.results.
        l.deliverResult()
        // single() also fails the test unless exactly one result reached the host.
        val (requestCode, resultCode, data) = l.host.results.single()
        assertEquals(2576 to Activity.RESULT_OK, requestCode to resultCode)
        // The returned verification id must be the one the stub recorded with the signals request,
        // which ties the result to this run's server session.
        assertEquals(stub.signals.single()["verificationId"], data!!.getStringExtra("ARG_VERIFICATION_ID"))
    }

    /** A user's tap, more than the screens' one-second click debounce after the last. */
    private fun tap(screen: Fragment, id: Int) {
        // Advancing 1.1 s of main-looper time exceeds the one-second debounce, so consecutive taps
        // are never dropped as too fast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))
        screen.requireView().findViewById<View>(id).performClick()
    }

    private fun chooseCountry(screen: Fragment, opener: Int, name: String) {
        tap(screen, opener)
        // The country picker is a DialogFragment in the screen's child fragment manager under the
        // tag "TAG". The selection waits until its dialog is actually showing.
        l.waitUntil(what = "the country list") { (screen.childFragmentManager.findFragmentByTag("TAG") as? DialogFragment)?.dialog?.isShowing == true }
        val dialog = (screen.childFragmentManager.findFragmentByTag("TAG") as DialogFragment).dialog!!
        // The query filters the list. Waiting for exactly one row ensures the filter has been
        // applied before position 0 is clicked.
        dialog.findViewById<SearchView>(R.id.svSearch).setQuery(name, false)
        val list = dialog.findViewById<ListView>(R.id.lvListItems)
        l.waitUntil(what = "the filtered list") { list.adapter.count == 1 }
        list.performItemClick(list, 0, 0)
    }

    /** A sharp photo of a document, as the picker hands it over. */
    private fun picture(name: String) = File(File(app.filesDir, "picked").apply { mkdirs() }, name).apply {
        // The sharp checker-board picture is written as a JPEG under filesDir/picked, and mkdirs
        // creates that directory if it is missing.
        ImageIO.write(BiometryDevices.picture(flat = false), "jpg", this)
    }

    /** Answers the screen's document picker with [file] as a content URI. */
    private fun pick(file: File) {
        var request: Intent? = null
        l.waitUntil(what = "the picker") {
            // Only a started activity whose action is ACTION_GET_CONTENT counts. Each poll
            // consumes one started activity, so any others are skipped.
            request = shadowOf(l.activity).nextStartedActivityForResult?.intent?.takeIf { it.action == Intent.ACTION_GET_CONTENT }
            request != null
        }
        // The authority must match the provider the SDK declares, the package name plus
        // ".metamap.provider", or FileProvider refuses the file.
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.metamap.provider", file)
        // The result comes back as RESULT_OK with the URI as its data, the form a picker returns.
        shadowOf(l.activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
    }
}
