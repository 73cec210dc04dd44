/*
 * Drives the selfie step of a verification from start to verdict under Robolectric, against a
 * VerificationStub started before each test and stopped after it. openCamera launches the
 * flow-selfie flow, taps through the start and hint screens and stops at SelfieCameraFragment.
 * previewFromCameraApp builds on it: it grants the camera, makes the front camera unable to bind
 * and answers the camera app with a picture, so each later test begins at the preview. The launch
 * is kept in a field so the teardown can close it even when a test fails partway.
 */
package biometry

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager
import app.ui.binding.ActionImageTitleBinding
import app.ui.binding.SelfiePreviewBinding
import app.ui.binding.VerificationStepsBinding
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.featue_common.ui.common.VerificationSuccessFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.featue_common.ui.error.ErrorScreenInputData
import com.bravirex.sdk_components.featue_common.ui.permission_denial.PermissionDenialInfoFragment
import com.bravirex.sdk_components.feature.selfie.SelfieCameraFragment
import com.bravirex.sdk_components.feature.selfie.SelfieHintFragment
import com.bravirex.sdk_components.feature.selfie.SelfiePreviewFragment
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
import testing.BiometryDevices
import testing.LaunchHelper
import java.io.File

/** The selfie step from the start: hint, camera (or the camera app it falls back to), preview, upload and verdict. */
@RunWith(RobolectricTestRunner::class)
class SelfieJobsTest {
    private lateinit var stub: VerificationStub
    /**
     * Stays null until openCamera runs, so stop() only closes a launch that was actually made.
     */
    private var launch: LaunchHelper? = null

    @Before
    fun startStub() {
        stub = VerificationStub().start()
    }

    @After
    fun stop() {
        // The launch is closed before the stub stops, while its server is still up.
        launch?.close()
        stub.stop()
    }

    private fun openCamera(): LaunchHelper {
        // Stored in the field before any wait, so a timeout in the steps below still leaves the
        // launch for stop() to close.
        val l = LaunchHelper.launch(stub, "stub-client-biometrics", "flow-selfie").also { launch = it }
        VerificationStepsBinding.bind(l.waitFor<StartVerificationFragment>().requireView()).primaryButton.performClick()
        val hint = l.waitFor<SelfieHintFragment>()
        val hintTexts = listOf(R.string.metamap_label_take_a_selfie, R.string.metamap_label_selfie_hint_subtitle, R.string.metamap_label_take_photo)
        // The hint must show exactly these three strings, in this order, and no other text.
        assertEquals(hintTexts.map(hint::getString), l.screenTexts())
        ActionImageTitleBinding.bind(hint.requireView()).primaryButton.performClick()
        l.waitFor<SelfieCameraFragment>()
        return l
    }

    /** The camera can't bind, so the screen hands over to the camera app; its photo reaches the preview. */
    private fun previewFromCameraApp(flat: Boolean): Pair<LaunchHelper, SelfiePreviewFragment> {
        // Granted up front so the permission request, which the first test covers on its own, does
        // not interrupt the hand-over to the camera app.
        BiometryDevices.grant(CAMERA)
        BiometryDevices.frontCameraThatCannotBind()
        val l = openCamera()
        // flat decides the verdict: the tests below show flat = true refused with
        // selfiePhoto.noFace and flat = false accepted.
        BiometryDevices.answerCameraApp(l, BiometryDevices.picture(flat))
        val preview = l.waitFor<SelfiePreviewFragment>()
        // The preview shows its title and no other text.
        assertEquals(listOf(preview.getString(R.string.metamap_label_selfie_preview_title)), l.screenTexts())
        return l to preview
    }

    /**
     * Reads the ErrorScreenInputData the error fragment was created with; a missing entry fails at
     * once through the !!.
     */
    private fun BaseErrorFragment.input() = requireArguments().getParcelable<ErrorScreenInputData>("InputBundleArgumentKey")!!

    /**
     * The file the preview was opened for, taken from its arguments so the tests can check whether
     * it was deleted.
     */
    private fun SelfiePreviewFragment.photo() = File(requireArguments().getString("ARG_PATH")!!)

    @Test
    fun theCameraScreenAsksForTheCameraAndADenialOpensThePermissionScreen() {
        val l = openCamera()
        val activity = shadowOf(l.activity)
        // The request is made asynchronously, so the test polls until the shadow activity has
        // recorded one.
        l.waitUntil(what = "the permission request") { activity.lastRequestedPermission != null }
        val request = activity.lastRequestedPermission
        assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
        // Sends the denial back through the activity with the request's own code and permissions,
        // in the form the system uses.
        l.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        l.waitFor<PermissionDenialInfoFragment>()
    }

    @Test
    fun retakeDeletesThePhotoAndGoesBackToTheCamera() {
        val (l, preview) = previewFromCameraApp(flat = false)
        val photo = preview.photo()
        SelfiePreviewBinding.bind(preview.requireView()).retryImage.performClick()
        l.waitFor<SelfieCameraFragment>()
        // Retaking must remove the discarded photo from disk, not only leave its screen.
        assertFalse(photo.exists())
    }

    @Test
    fun anAcceptedSelfieIsUploadedAndLeadsOn() {
        val (l, preview) = previewFromCameraApp(flat = false)
        val photo = preview.photo()
        SelfiePreviewBinding.bind(preview.requireView()).uploadImage.performClick()
        // Success follows the upload's round trip through VerificationStub, so waitFor gets an
        // explicit limit of 45_000.
        l.waitFor<VerificationSuccessFragment>(45_000)
        // The photo is deleted once it has been uploaded.
        assertFalse(photo.exists())
    }

    @Test
    fun aRefusedSelfieShowsItsErrorScreen() {
        val (l, preview) = previewFromCameraApp(flat = true)
        SelfiePreviewBinding.bind(preview.requireView()).uploadImage.performClick()
        val error = l.waitFor<BaseErrorFragment>(45_000)
        // The error screen is chosen by this media verification id taken from the server's
        // verdict.
        assertEquals("selfiePhoto.noFace", error.input().mediaVerificationId)
        // The no-face texts speak of the selfie, not of a document.
        val description = error.getString(R.string.metamap_label_noface_descr_document_error)
        assertTrue(description in l.screenTexts() && "document" !in description)
    }
}
