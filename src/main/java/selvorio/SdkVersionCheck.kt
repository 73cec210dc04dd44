/*
 * Compares the two versions by equals and calls onUpgrade at once on any difference, a downgrade
 * included.
 */
package selvorio

import com.melvinia.beacon.internal.core.model.SdkVersion

/** Tells an SDK upgrade apart: the version stored by the last run differs from this one. */
class SdkVersionCheck {
    fun check(stored: SdkVersion, current: SdkVersion, onUpgrade: () -> Unit) {
        if (stored != current) onUpgrade()
    }

    companion object {
        /**
         * One shared instance; the class holds no state.
         */
        val instance = SdkVersionCheck()
    }
}

/** What the store does once it sees an SDK upgrade. */
interface SdkUpgradeCallback {
    fun onSdkUpgrade(datastore: datastore.BeaconStore)
}
