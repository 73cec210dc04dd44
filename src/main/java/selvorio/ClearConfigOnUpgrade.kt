/*
 * Handles an SDK upgrade by logging and then storing invalidBeacon as the config, so reads fall
 * back to it until new config arrives.
 */
package selvorio

import com.melvinia.beacon.internal.core.model.invalidBeacon
import datastore.BeaconStore
import logging.Logger

/**
 * Callback that simply clears the local config.
 */
class ClearConfigOnUpgrade : SdkUpgradeCallback {
    override fun onSdkUpgrade(datastore: BeaconStore) {
        Logger.debug("Dropping current Beacon config")
        datastore.setConfig(invalidBeacon)
    }
}
