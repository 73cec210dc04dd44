/*
 * A minimal host activity: startVerification hands the client, flow and metadata to
 * VerificationLauncher. onActivityResult keeps every result in results and logs the identity and
 * verification ids read from its data.
 */
package example

import android.app.Activity
import android.content.Intent
import android.util.Log
import app.verification2.VerificationLauncher
import app.verification2.VerificationMetadata

/**
 * The shortest host app: it starts a verification and logs the result it gets back.
 */
class ExampleHostActivity : Activity() {
    /** Each result received, as (requestCode, resultCode, data). */
    val results = mutableListOf<Triple<Int, Int, Intent?>>()

    fun startVerification(clientId: String, flowId: String? = null, metadata: VerificationMetadata? = null) {
        VerificationLauncher.start(this, clientId, flowId, metadata)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are kept in the order they arrive so a test can read them back; when data is
        // null, the ids are logged as null.
        results += Triple(requestCode, resultCode, data)
        Log.i(
            "ExampleHost",
            "verification result: request $requestCode, code $resultCode, " +
                "identity ${data?.getStringExtra("ARG_IDENTITY_ID")}, " +
                "verification ${data?.getStringExtra("ARG_VERIFICATION_ID")}"
        )
    }
}
