/*
 * Drives the document step end to end under Robolectric with native graphics. Each test starts a
 * VerificationStub, launches the host app through LaunchHelper and walks the screens as a user
 * would: taps, searches in list dialogs, and faked results for the picker, camera and permission
 * requests. It then checks fragment arguments, drawn views and the requests the stub recorded.
 * stub and l are per-test state; only begin sets l, so every test goes through begin first. Timing
 * rests on advancing the main looper, past each screen's one-second click debounce, instead of
 * real waits.
 */
package document

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.util.Size
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.verification3.DocumentType
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.DocPage
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.common.models.clean.ProofOfResidency
import com.bravirex.sdk_components.featue_common.ui.common.ExitFragment
import com.bravirex.sdk_components.featue_common.ui.common.VerificationSuccessFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.featue_common.ui.permission_denial.PermissionDenialInfoFragment
import com.bravirex.sdk_components.feature.document.doc_hint.DocumentHintFragment
import com.bravirex.sdk_components.feature.document.fragment.CpfEntryFragment
import com.bravirex.sdk_components.feature.document.fragment.DocumentCameraFragment
import com.bravirex.sdk_components.feature.document.fragment.DocumentConsentFragment
import com.bravirex.sdk_components.feature.document.fragment.DocumentPreviewFragment
import com.bravirex.sdk_components.feature.document.fragment.DocumentUploadFragment
import com.bravirex.sdk_components.feature.document.fragment.ProofOfResidenceHintFragment
import com.bravirex.sdk_components.feature.document.fragment.SelectCountryFragment
import com.bravirex.sdk_components.feature.document.fragment.SelectDocumentFragment
import com.bravirex.sdk_components.feature.document.fragment.SelectPorTypeFragment
import com.bravirex.sdk_components.feature.document.required_doc.RequiredDocumentsFragment
import com.bravirex.sdk_components.feature.start_verification.StartVerificationFragment
import com.bravirex.sdk_components.feature_data.document.domain.model.DocPageStep
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.StreamConfigurationMapBuilder
import steps.toTotalDocumentRetries
import stubs.VerificationStub
import testing.LaunchHelper
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Calendar
import java.util.Locale
import java.util.Random

/**
 * The document step's jobs, each run from the host app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentJobsTest {
    /**
     * Restarted before every test; its postedInputs and uploads record what the app sent.
     */
    private lateinit var stub: VerificationStub
    /**
     * Assigned only in begin; reading it earlier throws.
     */
    private lateinit var l: LaunchHelper
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Captured at construction so stop can restore the default after a test switches it to ar-EG.
     */
    private val locale = Locale.getDefault()

    @Before
    fun startStub() {
        stub = VerificationStub().start()
    }

    @After
    fun stop() {
        Locale.setDefault(locale)
        // A test that fails before begin leaves l unset, so it is closed only if begin ran.
        if (this::l.isInitialized) l.close()
        stub.stop()
    }

    @Test
    fun requiredDocumentsOverviewConfirmsIntoTheFirstDocument() {
        // The stub's flow here asks for three documents, one overview row each.
        val overview = begin("stub-client-documents", "flow-documents").waitFor<RequiredDocumentsFragment>()
        assertEquals(3, overview.requireView().findViewById<RecyclerView>(R.id.rvRecycler).adapter!!.itemCount)
        // The two-document row ends in one "or" (to the next row of its group), not two.
        val texts = l.screenTexts()
        assertEquals(listOf(app.getString(R.string.metamap_label_required_documents_title), "Passport", "or", "National ID", "or"), texts.take(5))
        assertFalse(texts[5] == "or")
        // The screen ends with the hint text and then the confirm button's label.
        val end = listOf(R.string.metamap_label_required_documents_hint, R.string.metamap_label_required_documents_confirm).map(app::getString)
        assertEquals(end, texts.takeLast(2))
        tap(overview, R.id.btnActionPrimary)
        l.waitFor<SelectDocumentFragment>()
        // Confirming moves on within the same activity instead of finishing it.
        assertFalse(l.activity.isFinishing)
    }

    @Test
    fun countryIsSearchedAndNationalIdSplitIntoItsSubtypes() {
        val select = toDocumentChoice()
        // Typing "Mex" must narrow the searchable list to exactly Mexico before it is picked.
        chooseInDialog(select, R.id.textCountry, "Mex", "Mexico")
        val list = select.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val labels = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString() }
        // Any label starting with "Driver" is compared as one value, so the test does not pin the
        // licence's exact wording; the national ID shows up by its subtype title.
        assertEquals(listOf("Passport", "Driver's license", "mx-ine"), labels.map { if (it.startsWith("Driver")) "Driver's license" else it })
        // Row 2 is the mx-ine subtype, so the hint must receive a national ID carrying that
        // subtype and Mexico.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val hint = l.waitFor<DocumentHintFragment>()
        val page = hint.requireArguments().getParcelable<DocPage<NationalId>>("ARG_DOC_PAGE")!!
        assertEquals("mx-ine", page.document.documentSubtypeTitle)
        assertEquals("MX", page.document.country?.code)
    }

    @Test
    fun aUsDrivingLicenceAsksForItsState() {
        val select = toDocumentChoice()
        chooseInDialog(select, R.id.textCountry, "United", "United States")
        val list = select.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Row 1 of the US list is the driving licence, which needs a state before capture.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val region = l.waitFor<SelectCountryFragment>()
        // Continue stays disabled until a state is chosen.
        assertFalse(region.requireView().findViewById<View>(R.id.btnActionPrimary).isEnabled)
        chooseInDialog(region, R.id.tvCountryRegion, "Tex", "Texas")
        tap(region, R.id.btnActionPrimary)
        val page = l.waitFor<DocumentHintFragment>().requireArguments().getParcelable<DocPage<*>>("ARG_DOC_PAGE")!!
        // The list shows "Texas", but the document keeps the code "TX" next to the country code.
        assertEquals("US" to "TX", page.document.country?.code to page.document.region)
    }

    @Test
    fun captureHintAttachesAPdfForASingleFileCustomDocument() {
        // This flow's only document is a custom one, so the hint opens directly; the hidden
        // primary button leaves attaching a file as the only way on.
        val hint = begin("stub-client-more-documents", "flow-custom").waitFor<DocumentHintFragment>()
        assertEquals(View.GONE, hint.requireView().findViewById<View>(R.id.btnActionPrimary).visibility)
        tap(hint, R.id.btnActionSecondary)
        // pick returns the picker's intent so its MIME filter can be checked afterwards.
        val picker = pick(pdf(612, 792))
        assertEquals(arrayOf("application/pdf").toList(), picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList())
        val step = previewStep()
        // The page keeps the picked PDF as its original while the working file is a JPEG rendered
        // from it.
        assertTrue(step.originalFilePath.endsWith(".pdf"))
        assertEquals(Bitmap.CompressFormat.JPEG.name, imageFormat(step.filePath))
    }

    @Test
    fun proofOfResidenceTypeThenItsHintWithTheValidFromDate() {
        // The residence flow opens on the country screen, before any type is chosen.
        val country = begin("stub-client-more-documents", "flow-residence").waitFor<SelectCountryFragment>()
        val texts = listOf(R.string.metamap_label_proof_of_address, R.string.metamap_label_select_country_of_document, R.string.metamap_label_continue).map(app::getString)
        // Waits for the texts to settle, then requires exactly these three, in order.
        l.waitUntil(what = "the country screen's texts") { l.screenTexts() == texts }
        chooseInDialog(country, R.id.tvCountryName, "Col", "Colombia")
        tap(country, R.id.btnActionPrimary)
        val type = l.waitFor<SelectPorTypeFragment>()
        // Index 1 of the type spinner is the bank statement, as the argument check below confirms.
        type.requireView().findViewById<Spinner>(R.id.spinnerProofOfOptionList).setSelection(1)
        tap(type, R.id.nextButton)
        val hint = l.waitFor<ProofOfResidenceHintFragment>()
        val page = hint.requireArguments().getParcelable<DocPage<ProofOfResidency>>("ARG_DOC_PAGE")!!
        assertEquals(DocumentType.BANK_STATEMENT, page.document.porType)
        // The hint ends with the date three months before today, as day, short month and year in
        // the default locale; passing text as the message shows the actual hint on failure.
        val validFrom = Calendar.getInstance().apply { add(Calendar.MONTH, -3) }.time
        val text = hint.requireView().findViewById<TextView>(R.id.tvValidityHint).text.toString()
        assertTrue(text, text.endsWith(SimpleDateFormat("d MMM, yyyy", Locale.getDefault()).format(validFrom)))
    }

    @Test
    fun cameraFallsBackToTheSystemCameraAndADenialOpensThePermissionScreen() {
        // The device has a back camera; Robolectric plays it only as far as its characteristics.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Lens, orientation, hardware level, capabilities and one 1920×1080 size per output format
        // give the camera library enough to enumerate a back camera.
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                // HAL formats: BLOB (JPEG), YUV_420_888, IMPLEMENTATION_DEFINED (PRIVATE)
                .addOutputSize(0x21, Size(1920, 1080)).addOutputSize(0x23, Size(1920, 1080)).addOutputSize(0x22, Size(1920, 1080)).build())
        }
        // Registered as camera "0" so the camera manager lists it.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        // The hint's primary button opens the in-app camera.
        tap(toPassportHint(), R.id.btnActionPrimary)
        l.waitFor<DocumentCameraFragment>()
        // Granting also marks CAMERA as held by the application shadow, so later permission checks
        // pass.
        answerCameraPermission(granted = true)
        // CameraX binds the use cases, which fail on this stand-in camera, and the screen falls back
        // to the system camera app, which writes its picture to the URI it was given.
        val capture = started(MediaStore.ACTION_IMAGE_CAPTURE)
        // The test stands in for the camera app by writing the picture into metaMapData/temp.jpg,
        // where the screen reads it back after RESULT_OK.
        File(AppFilesDir(), "temp.jpg").writeBytes(jpeg(1200, 800))
        shadowOf(l.activity).receiveResult(capture, Activity.RESULT_OK, Intent())
        // The 1200×800 picture comes back at 900×600, three quarters of each side.
        assertEquals(900 to 600, imageSize(previewStep().originalFilePath))

        // Back from the preview returns to the camera; a second back returns to the hint.
        l.activity.onBackPressedDispatcher.onBackPressed()
        l.waitFor<DocumentCameraFragment>()
        l.activity.onBackPressedDispatcher.onBackPressed()
        // Revoking CAMERA makes the next attempt ask again, and that request is then answered as
        // denied.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        tap(l.waitFor<DocumentHintFragment>(), R.id.btnActionPrimary)
        answerCameraPermission(granted = false)
        l.waitFor<PermissionDenialInfoFragment>()
    }

    @Test
    fun cameraShadesAllButTheDocumentFrameAndDrawsItsCorners() {
        tap(toPassportHint(), R.id.btnActionPrimary)
        val camera = l.waitFor<DocumentCameraFragment>()
        // The corner stroke is 30 dp long in pixels; at density 2.0 that is 60 px.
        val corner = (30 * app.resources.displayMetrics.density).toInt()
        // Both the standard overlay and the Brazilian licence overlay must draw the same shading
        // and corners.
        listOf(R.id.dcoOverlay, R.id.dcoOverlayBrazilianDL).map { camera.requireView().findViewById<View>(it) }.forEach { overlay ->
            val drawn = Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888).also { overlay.draw(Canvas(it)) }
            // Pixel (2, 2) lies outside the frame, so it carries the shade's alpha of 192 out of
            // 255.
            assertEquals(192, Color.alpha(drawn.getPixel(2, 2)))
            // At (corner, corner) the corner's stroke is drawn, which has a nonzero green channel.
            assertTrue(Color.green(drawn.getPixel(corner, corner)) > 0)
        }
    }

    @Test
    fun previewUploadsOrRetakeDeletesTheFileAndGoesBack() {
        // The secondary button on the hint starts a file pick instead of the camera.
        tap(toPassportHint(), R.id.btnActionSecondary)
        pick(image("passport.jpg", 1200, 800))
        var preview = l.waitFor<DocumentPreviewFragment>()
        // The preview step's working file must exist while the preview is shown.
        val captured = File(previewStep().filePath)
        assertTrue(captured.exists())
        // Retake deletes that file and returns to the hint.
        tap(preview, R.id.ivRetryCTA)
        l.waitFor<DocumentHintFragment>()
        assertFalse(captured.exists())

        tap(l.waitFor<DocumentHintFragment>(), R.id.btnActionSecondary)
        pick(image("passport-2.jpg", 1200, 800))
        val second = File(previewStep().filePath)
        // Going back from the preview deletes its file as well.
        l.activity.onBackPressedDispatcher.onBackPressed()
        l.waitFor<DocumentHintFragment>()
        assertFalse(second.exists())

        tap(l.waitFor<DocumentHintFragment>(), R.id.btnActionSecondary)
        pick(image("passport-3.jpg", 1200, 800))
        preview = l.waitFor<DocumentPreviewFragment>()
        // Only the upload button moves forward, to the upload screen.
        tap(preview, R.id.ivUploadCTA)
        l.waitFor<DocumentUploadFragment>()
    }

    @Test
    fun cpfIsCheckedBeforeTheBrazilianIdGoesUp() {
        // The CPF screen appears after the Brazilian ID's front is confirmed in the preview.
        val cpf = toBrazilianCpfEntry()
        val button = cpf.requireView().findViewById<View>(R.id.btnSkipSubmit)
        // The second check digit is wrong here (6 where the rule gives 5), so submit stays off and
        // the invalid-CPF error is shown.
        typeCpf(cpf, "111.444.777-36")
        assertFalse(button.isEnabled)
        assertTrue(app.getString(R.string.metamap_cpf_error_invalid) in l.screenTexts())
        typeCpf(cpf, "111.444.777-35")
        assertTrue(button.isEnabled)
        tap(cpf, R.id.btnSkipSubmit)
        val step = l.waitFor<DocumentUploadFragment>().requireArguments().getParcelable<DocPageStep<NationalId>>("ARG_DOC_PAGE_STEP")!!
        // The CPF is stored as typed, dots and dash included, in the document's metadata
        // countryCode field.
        assertEquals("111.444.777-35", step.docPage.document.metadata?.countryCode)
    }

    @Test
    fun uploadVerdictLeadsToTheNextPageOrToItsErrorScreenWithTheRetriesReached() {
        toBrazilianNationalIdHint()
        // Two attempts with an all-gray picture each end on the blurry-image error, and the retry
        // count grows from 1 to 2.
        repeat(2) { attempt ->
            tap(l.waitFor<DocumentHintFragment>(), R.id.btnActionSecondary)
            pick(image("blurry-$attempt.jpg", 1200, 800, flat = true))
            uploadFromPreview(skipCpf = true)
            val error = l.waitFor<BaseErrorFragment>()
            assertEquals(app.getString(R.string.metamap_label_document_blurryText_error_title),
                error.requireView().findViewById<TextView>(R.id.tvErrorTitle).text.toString())
            assertEquals(attempt + 1, l.activity.verificationViewModel.verificationFlow.toTotalDocumentRetries())
            // Trying again starts the step over, at its first screen.
            tap(error, R.id.btnActionPrimary)
            // The type argument comes from chooseFirstDocument's parameter, so this waits for the
            // document choice.
            chooseFirstDocument(l.waitFor())
        }
        // A third attempt with random pixels passes, and the flow moves on to the hint for page 2,
        // the back side.
        tap(l.waitFor<DocumentHintFragment>(), R.id.btnActionSecondary)
        pick(image("front.jpg", 1200, 800))
        uploadFromPreview(skipCpf = true)
        l.waitUntil(what = "the back side's hint") {
            (l.currentScreen() as? DocumentHintFragment)?.requireArguments()?.getParcelable<DocPage<*>>("ARG_DOC_PAGE")?.page == 2
        }
    }

    @Test
    fun brazilianConsentIsGatedByItsCheckboxAndSignedInAnyLocale() {
        toBrazilianNationalIdHint()
        // Uploading the front and then the back of the Brazilian ID leads to the consent screen.
        for (side in listOf("front", "back")) {
            tap(l.waitFor<DocumentHintFragment>(), R.id.btnActionSecondary)
            pick(image("$side.jpg", 1200, 800))
            uploadFromPreview(skipCpf = true)
        }
        val consent = l.waitFor<DocumentConsentFragment>()
        val continueButton = consent.requireView().findViewById<View>(R.id.btnActionPrimary)
        // Continue stays disabled until the consent box is checked.
        assertFalse(continueButton.isEnabled)
        consent.requireView().findViewById<CheckBox>(R.id.cbUserConsent).isChecked = true
        assertTrue(continueButton.isEnabled)
        // An Arabic default locale is set just before signing; Instant.parse below throws unless
        // signedAt is still an ISO-8601 instant.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        tap(consent, R.id.btnActionPrimary)
        l.waitFor<VerificationSuccessFragment>()
        // single fails unless exactly one consent post reached the stub.
        val posted = stub.postedInputs.single { it.first == "additional-consents" }.second
        val signed = ((posted["data"] as Map<*, *>)["consents"] as List<*>).map { (it as Map<*, *>)["signedAt"] as String }.single()
        Instant.parse(signed)
    }

    @Test
    fun skippingAnOptionalDocumentReachesTheServerAndMovesOn() {
        val hint = begin("stub-client-more-documents", "flow-custom").waitFor<DocumentHintFragment>()
        // The skip link is offered because the custom document is optional.
        tap(hint, R.id.utvSkip)
        l.waitFor<VerificationSuccessFragment>()
        // The skip must be the only input posted, with the document type and group 0.
        val (path, body) = stub.postedInputs.single()
        assertEquals("custom-document-photo/skip", path)
        assertEquals(mapOf("documentType" to "custom-payslip", "group" to 0), body)
    }

    @Test
    fun pickedRotatedImageIsScaledUprightAndUploadedOnceAcrossRecreation() {
        tap(toPassportHint(), R.id.btnActionSecondary)
        // A 1600×1200 picture tagged rotate-90 is upright at 1200×1600; the expected 600×800 is
        // that size halved.
        pick(image("rotated.jpg", 1600, 1200, orientation = ExifInterface.ORIENTATION_ROTATE_90))
        assertEquals(600 to 800, imageSize(previewStep().originalFilePath))
        tap(l.waitFor<DocumentPreviewFragment>(), R.id.ivUploadCTA)
        l.waitFor<DocumentUploadFragment>()
        // Recreating the activity mid-upload must not send the picture again: the stub sees
        // exactly one upload.
        l.recreate()
        l.waitUntil(what = "the next step") { l.currentScreen() !is DocumentUploadFragment }
        assertEquals(1, stub.uploads.size)
    }

    @Test
    fun uploadBackOpensTheExitScreen() {
        tap(toPassportHint(), R.id.btnActionSecondary)
        pick(image("passport.jpg", 1200, 800, flat = true))
        tap(l.waitFor<DocumentPreviewFragment>(), R.id.ivUploadCTA)
        l.waitFor<DocumentUploadFragment>()
        // Back on the upload screen opens the exit screen instead of returning to the preview.
        l.activity.onBackPressedDispatcher.onBackPressed()
        l.waitFor<ExitFragment>()
    }

    // ---- the way to each screen, as a user goes ----

    private fun begin(client: String, flow: String): LaunchHelper {
        // Launches against the stub with the given client and flow ids, which pick what the stub
        // serves.
        l = LaunchHelper.launch(stub, client, flow)
        // Starting the verification leaves the first screen of the flow's document step.
        tap(l.waitFor<StartVerificationFragment>(), R.id.btnActionPrimary)
        return l
    }

    private fun toDocumentChoice(): SelectDocumentFragment {
        // Confirms the required-documents overview to reach the document list.
        tap(begin("stub-client-documents", "flow-documents").waitFor<RequiredDocumentsFragment>(), R.id.btnActionPrimary)
        return l.waitFor()
    }

    private fun toPassportHint(): DocumentHintFragment {
        val select = toDocumentChoice()
        chooseInDialog(select, R.id.textCountry, "Mex", "Mexico")
        // Row 0 of Mexico's list is the passport.
        select.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return l.waitFor()
    }

    private fun toBrazilianNationalIdHint(): DocumentHintFragment {
        // The Brazil flow opens directly on the document list.
        return chooseFirstDocument(begin("stub-client-more-documents", "flow-brazil").waitFor())
    }

    private fun chooseFirstDocument(select: SelectDocumentFragment): DocumentHintFragment {
        val list = select.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are bound only after layout, so this waits until row 0 exists.
        l.waitUntil(what = "the document list") { list.findViewHolderForAdapterPosition(0) != null }
        // performClick is called directly here, not through tap, so the debounce wait is repeated.
        idle(1100)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return l.waitFor()
    }

    private fun toBrazilianCpfEntry(): CpfEntryFragment {
        tap(toBrazilianNationalIdHint(), R.id.btnActionSecondary)
        pick(image("cpf-front.jpg", 1200, 800))
        tap(l.waitFor<DocumentPreviewFragment>(), R.id.ivUploadCTA)
        return l.waitFor()
    }

    private fun uploadFromPreview(skipCpf: Boolean) {
        tap(l.waitFor<DocumentPreviewFragment>(), R.id.ivUploadCTA)
        // The CPF screen follows only for documents that ask for it; others go straight to the
        // upload.
        l.waitUntil(what = "the CPF or upload screen") { l.currentScreen().let { it is CpfEntryFragment || it is DocumentUploadFragment } }
        if (skipCpf && l.currentScreen() is CpfEntryFragment) {
            // Skipping takes two taps: the screen's skip button, then the button with the same id
            // in the dialog it opens.
            tap(l.waitFor<CpfEntryFragment>(), R.id.btnSkipSubmit)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSkipSubmit).performClick()
            idle(10)
        }
        // Done when none of the three screens is current; the verdict is whichever screen replaced
        // them (error, next hint, consent or success).
        l.waitUntil(what = "the upload's verdict") { l.currentScreen() !is DocumentUploadFragment && l.currentScreen() !is DocumentPreviewFragment && l.currentScreen() !is CpfEntryFragment }
    }

    // ---- what the user does ----

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Taps a view once the screens' one-second click debounce has passed. */
    private fun tap(screen: Fragment, id: Int) {
        // 1100 ms clears the one-second debounce; the 10 ms after lets work posted by the click
        // run.
        idle(1100)
        screen.requireView().findViewById<View>(id).performClick()
        idle(10)
    }

    /** Opens a searchable list by [opener], types [query] and picks the one item left, [item]. */
    private fun chooseInDialog(screen: Fragment, opener: Int, query: String, item: String) {
        tap(screen, opener)
        // The searchable list is a dialog fragment tagged "TAG" in the screen's child fragment
        // manager, and it must be showing before it is used.
        l.waitUntil(what = "the searchable list") { screen.childFragmentManager.findFragmentByTag("TAG")?.let { (it as DialogFragment).dialog?.isShowing } == true }
        val dialog = (screen.childFragmentManager.findFragmentByTag("TAG") as DialogFragment).dialog!!
        // Passing false filters the list without submitting the query.
        dialog.findViewById<android.widget.SearchView>(R.id.svSearch).setQuery(query, false)
        val list = dialog.findViewById<ListView>(R.id.lvListItems)
        l.waitUntil(what = "the filtered list") { list.adapter.count == 1 }
        assertEquals(item, list.adapter.getItem(0))
        // Clicks row 0, the one left after filtering.
        list.performItemClick(list, 0, 0)
        idle(10)
    }

    /** Answers the picker the screen started with [file], as the system picker gives it: a content URI. */
    private fun pick(file: File): Intent {
        // Waits for the picker request that the screen started.
        val request = started(Intent.ACTION_GET_CONTENT)
        // The authority must match a FileProvider declared for the app, and the file must lie
        // under its configured paths, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.metamap.provider", file)
        // The picked file is returned only as a content URI in the result's data, as a system
        // picker gives it.
        shadowOf(l.activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        return request
    }

    /** The next activity the verification started for a result with [action], skipping others (permission requests). */
    private fun started(action: String): Intent {
        var intent: Intent? = null
        l.waitUntil(what = action) {
            // Each poll takes the next recorded request off the queue, so requests with other
            // actions are dropped until one matches.
            intent = shadowOf(l.activity).nextStartedActivityForResult?.intent?.takeIf { it.action == action }
            intent != null
        }
        // Non-null here because waitUntil returned only after a match was stored.
        return intent!!
    }

    /**
     * The last request answered, compared by identity, so the next call waits for a new request
     * instead of answering the same one twice.
     */
    private var answeredPermission: Any? = null

    private fun answerCameraPermission(granted: Boolean) {
        l.waitUntil(what = "the camera permission request") { shadowOf(l.activity).lastRequestedPermission.let { it != null && it !== answeredPermission } }
        val request = shadowOf(l.activity).lastRequestedPermission.also { answeredPermission = it }
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Answers the activity directly, with one result for the requested permission.
        l.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        idle(10)
    }

    private fun typeCpf(cpf: CpfEntryFragment, value: String) {
        // Unlike stateOf, this needs all four parts, so the full formatted number must be given.
        val parts = value.split('.', '-')
        listOf(R.id.et1, R.id.et2, R.id.et3, R.id.et4).forEachIndexed { i, id ->
            cpf.requireView().findViewById<EditText>(id).setText(parts[i])
        }
        idle(10)
    }

    /**
     * The preview's step argument holds both the original file path and the working file path.
     */
    private fun previewStep(): DocPageStep<*> =
        l.waitFor<DocumentPreviewFragment>().requireArguments().getParcelable(DocumentPreviewFragment.ARG_DOC_PAGE_STEP)!!

    // ---- files as a camera or the picker would give them ----

    private fun AppFilesDir() = File(app.filesDir, "metaMapData").apply { mkdirs() }

    /**
     * A seeded Random makes the noise repeatable, and flat gives one gray color instead; it is
     * compressed at quality 90.
     */
    private fun jpeg(width: Int, height: Int, flat: Boolean = false, seed: Long = 1): ByteArray {
        val random = Random(seed)
        val pixels = IntArray(width * height) { if (flat) Color.GRAY else Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)) }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        return java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    private fun image(name: String, width: Int, height: Int, flat: Boolean = false, orientation: Int? = null): File {
        val file = File(File(app.filesDir, "picked").apply { mkdirs() }, name)
        // Seeding with the name's hash gives each file name its own, repeatable pixels.
        file.writeBytes(jpeg(width, height, flat, name.hashCode().toLong()))
        // The orientation tag is added to the already compressed file, and saveAttributes writes
        // it back in place.
        orientation?.let { ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, it.toString()); saveAttributes() } }
        return file
    }

    /**
     * A minimal one-page PDF whose MediaBox is width × height, always written to
     * picked/payslip.pdf.
     */
    private fun pdf(width: Int, height: Int): File = File(File(app.filesDir, "picked").apply { mkdirs() }, "payslip.pdf").apply {
        writeText("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n" +
            "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n" +
            "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 $width $height] >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n")
    }

    /**
     * inJustDecodeBounds reads only the dimensions, without decoding pixels.
     */
    private fun imageSize(path: String) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeFile(path, it) }.let { it.outWidth to it.outHeight }

    /**
     * JPEG files begin with the bytes FF D8, so this checks the content, not the file extension.
     */
    private fun imageFormat(path: String) = if (File(path).readBytes().take(2) == listOf(0xFF.toByte(), 0xD8.toByte())) "JPEG" else "other"
}
