/*
 * Shares downloaded chat attachments with other apps through FileProvider.
 */
package com.melvinia.beacon.internal.presentation.common

import androidx.core.content.FileProvider

/** The module's file provider: opens downloaded chat attachments to other apps. */
class BeaconFileProvider : FileProvider() {
    /**
     * Example: host package p gives the authority p.beacon.fileprovider.
     */
    companion object {
        /** The suffix after the host app's package name that forms the provider's authority. */
        fun authoritySuffix(): String = ".beacon.fileprovider"
    }
}
