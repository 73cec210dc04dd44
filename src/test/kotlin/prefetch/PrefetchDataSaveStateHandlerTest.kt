/*
 * Checks that the prefetch state a PrefetchDataHolder carries comes back intact after passing
 * through a SavedStateHandle and a Parcel, the way Android restores it after the process is
 * killed. One holder is filled with prefetched data, a flow, inputs, web container configs and
 * countries, and saved with one PrefetchDataSaveStateHandler. The bundle is then parcelled and
 * restored into a fresh holder with a second handler instance. Nothing is shared between the two
 * sides, so only what was written to the parcel can reach the restored holder.
 */
package prefetch

import android.os.Bundle
import android.os.Parcel
import androidx.lifecycle.SavedStateHandle
import app.upload.status.ProcessingStatus
import biometry.BiometryType
import com.bravirex.metamap_sdk.metadata.Environment
import com.bravirex.metamap_sdk.metadata.MetamapLanguage
import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.DocMetadata
import com.bravirex.sdk_components.common.models.clean.DocumentSubtype
import com.bravirex.sdk_components.common.models.clean.DrivingLicense
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.input.InputError
import com.bravirex.sdk_components.common.models.clean.input.InputErrorDetail
import com.bravirex.sdk_components.common.models.clean.ip_validation.IpValidation
import com.bravirex.sdk_components.common.models.clean.prefetch.Config
import com.bravirex.sdk_components.common.models.clean.prefetch.ConsentData
import com.bravirex.sdk_components.common.models.clean.prefetch.Merchant
import com.bravirex.sdk_components.common.models.clean.prefetch.PrefetchedData
import com.bravirex.sdk_components.common.models.clean.verification.BiometryUpload
import com.bravirex.sdk_components.common.models.clean.verification.DocumentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.VerificationFlow
import com.bravirex.sdk_components.common.models.clean.web_config.WebContainerConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefetchDataSaveStateHandlerTest {

    @Test
    fun heldVerificationSurvivesProcessDeathThroughTheSavedState() {
        // The same Country instance sits inside the flow's documents and in the holder's
        // countries, so both restored copies are compared against it.
        val mexico = Country("MX", "Mexico", 52, true, listOf(DocumentSubtype("ine", "INE")))
        // Config is built from metadata-style JSON keys. The asserts below read environment,
        // language, colour and logging back from the restored copy, so the restore has to keep
        // what fromJson derived.
        val config = Config.fromJson(
            """{"MetaMapServer":"staging","identityId":"id-9","showAnalyticsLogs":true,"fixedLanguage":"es","buttonColor":"#FF0000"}"""
        )
        // The document step holds three different document kinds beside a biometry step, so the
        // equality check covers each subtype as well as the list order.
        val flow = VerificationFlow(
            "flow-1", "KYC",
            listOf(
                DocumentVerificationStep(
                    listOf(NationalId(mexico, null, "INE", DocMetadata("MX")), DrivingLicense(mexico, "QC"), CustomDoc("custom-bill", "Bill", null, true, listOf("m"), 1, false)),
                    0
                ),
                BiometryUpload(BiometryType.SELFIE)
            ),
            false, null, listOf("MX"), null, IpValidation(listOf("MX"))
        )
        // The input has an error with nested error detail and null fields, so nested and null
        // parts must survive the round trip too.
        val inputs = listOf(
            Input("connection-data", ProcessingStatus.ERROR, 2, null, InputError("connectionData.restricted", false, InputErrorDetail("Blocked", null)))
        )
        val data = PrefetchedData("client", "token", "verification-1", "identity-1", config, listOf(ConsentData("br", "I agree", listOf("a"))), Merchant("m", "Shop"))
        val holder = PrefetchDataHolder().apply {
            prefetchedData = data
            verificationFlow = flow
            // The explicit this is needed because the local val inputs shadows the holder's
            // property of the same name inside apply.
            this.inputs = inputs
            webContainerConfigs = listOf(WebContainerConfig("web", "/i", "/r", "/t", WebContainerConfig.Order.AFTER))
            countries = listOf(mexico)
        }
        // The handle starts empty, so anything the restore finds must have been written by save.
        val handle = SavedStateHandle()
        PrefetchDataSaveStateHandler().save(holder, handle)

        // As Android keeps it across process death: the saved bundle written to a parcel and read back.
        val parcel = Parcel.obtain()
        // saveState gives the Bundle the framework would keep. Writing it to a Parcel forces every
        // value to be really parcelable or serializable, which a handle kept in memory would never
        // test.
        parcel.writeBundle(handle.savedStateProvider().saveState())
        parcel.setDataPosition(0)
        // The test's class loader is passed so the SDK's own Parcelable classes can be resolved
        // while the bundle is read.
        val restoredBundle = parcel.readBundle(javaClass.classLoader)!!
        parcel.recycle()
        val restored = PrefetchDataHolder()
        // createHandle rebuilds a handle from the restored bundle with empty defaults, as a
        // recreated ViewModel receives it.
        PrefetchDataSaveStateHandler().restore(restored, SavedStateHandle.createHandle(restoredBundle, Bundle()))

        assertEquals(data, restored.prefetchedData)
        assertEquals(Environment.Staging, restored.prefetchedData.config!!.environment)
        assertEquals(MetamapLanguage.SPANISH, restored.prefetchedData.config!!.language)
        // "#FF0000" with full alpha is 0xFFFF0000, which is -65536 as an Int. That is why the Long
        // literal is converted before comparing.
        assertEquals(0xFFFF0000.toInt(), restored.prefetchedData.config!!.primaryColor)
        assertTrue(restored.prefetchedData.config!!.isLoggingEnabled)
        assertEquals(flow, restored.verificationFlow)
        assertEquals(inputs, restored.inputs)
        // The list is compared with the holder's own list because its WebContainerConfig was built
        // inline and has no local variable.
        assertEquals(holder.webContainerConfigs, restored.webContainerConfigs)
        assertEquals(listOf(mexico), restored.countries)
    }
}
