/*
 * Stands in for the system's list of processes in an error state, which Robolectric's
 * ShadowActivityManager does not keep: the ActivityManager shadow, extended with
 * getProcessesInErrorState() and a setter with which a test plays the system declaring an ANR.
 * Named in src/test/resources/robolectric.properties (shadows=).
 */
package stubs

import android.app.ActivityManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager

@Implements(ActivityManager::class)
class ShadowProcessesInErrorState : ShadowActivityManager() {
    @Volatile
    private var processesInErrorState: List<ActivityManager.ProcessErrorStateInfo>? = null

    /** The entries the system reports now; null or empty when no process is in an error state. */
    fun setProcessesInErrorState(entries: List<ActivityManager.ProcessErrorStateInfo>?) {
        processesInErrorState = entries
    }

    @Implementation
    protected fun getProcessesInErrorState(): List<ActivityManager.ProcessErrorStateInfo>? =
        processesInErrorState
}
