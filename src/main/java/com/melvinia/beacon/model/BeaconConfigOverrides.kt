/*
 * Local overrides whose all-default instance turns previous messages off and leaves messaging
 * untouched.
 */
package com.melvinia.beacon.model

/** Settings the host app gives locally over the beacon's server config. */
data class BeaconConfigOverrides(
    val enablePreviousMessages: Boolean = false,
    /** Null leaves messaging as the server config has it. */
    val messagingEnabled: Boolean? = null
)

fun emptyBeaconConfigOverrides() = BeaconConfigOverrides()
