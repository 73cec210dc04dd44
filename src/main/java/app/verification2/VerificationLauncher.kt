package app.verification2

import android.app.Activity
import android.content.Intent
import com.bravirex.sdk_components.common.models.clean.MetadataProxy
import com.bravirex.sdk_components.featue_common.ui.verification.VerificationActivity

/**
 * Launcher Intent creator that builds a verification screen Intent.
 */

object VerificationLauncher {

    /**
     * Builds an Intent to start the verification screen.
     */

    fun createIntent(activity: Activity, clientId: String, flowId: String?, metadata: VerificationMetadata?): Intent {
        return Intent(activity, VerificationActivity::class.java).apply {
            putExtra("ARG_CLIENT_ID", clientId)

            // A null flow id leaves the extra absent rather than storing a null.
            flowId?.let {
                putExtra("ARG_FLOW_ID", it)
            }

            // Without metadata the "ARG_METADATA" extra is absent. Otherwise the Config travels as
            // a Parcelable MetadataProxy.
            metadata?.let {
                putExtra("ARG_METADATA", MetadataProxy(it.v2Config))
            }
        }
    }

    /**
     * Start activity with intent
     * @param activity Caller Activity
     * @param clientId ClientId
     * @param flowId Flow id. This is an optional param, might be null.
     * @param metadata Optional metadata.
     * @param requestCode Request code for the result.
     */
    fun start(activity: Activity, clientId: String, flowId: String? = null, metadata: VerificationMetadata? = null, requestCode: Int = 2576) {
        // The result comes back to the caller's onActivityResult with this requestCode.
        activity.startActivityForResult(createIntent(activity, clientId, flowId, metadata), requestCode)
    }
}
