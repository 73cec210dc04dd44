/*
 * Narrows application-wide activity callbacks to VerificationActivity events, so implementers
 * write only onStarted and onFinishing. Every other lifecycle callback defaults to a no-op.
 */
package verification

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.bravirex.sdk_components.featue_common.ui.verification.VerificationActivity

/**
 * Tells when a verification starts (its activity is created) and when it ends (its activity
 * finishes); a rebuilt activity, e.g. after a language change, neither ends nor restarts it.
 */
internal interface VerificationListener : Application.ActivityLifecycleCallbacks {
    fun onStarted()

    fun onFinishing()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is VerificationActivity) onStarted()
    }

    override fun onActivityDestroyed(activity: Activity) {
        // isFinishing is false when the system destroys the activity only to recreate it, so that
        // teardown does not call onFinishing.
        if (activity is VerificationActivity && activity.isFinishing) onFinishing()
    }

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
