/*
 * Holds a beacon's configuration with a default at every level, so a partial or missing config
 * reads as everything off, anonymous customers, and attachments allowed. withOverrides changes
 * only messagingEnabled: a null override keeps the server's value, and true or false replaces it.
 */
package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.BeaconConfigOverrides

/** A beacon's configuration as the server sends it and the store caches it. */
data class BeaconConfigApi(
    val companyName: String? = null,
    val docsEnabled: Boolean = false,
    val messagingEnabled: Boolean = false,
    val docsConfig: DocsConfigApi = DocsConfigApi(),
    val messaging: MessagingConfigApi = MessagingConfigApi()
) {
    /** This config with the host app's local overrides applied: messaging can be switched off or on. */
    fun withOverrides(overrides: BeaconConfigOverrides): BeaconConfigApi =
        copy(messagingEnabled = overrides.messagingEnabled ?: messagingEnabled)
}

data class DocsConfigApi(val baseDocsUrl: String = "")

/**
 * Messaging defaults to chat off, contact-form attachments allowed and anonymous customers.
 */
data class MessagingConfigApi(
    val chat: ChatConfigApi = ChatConfigApi(),
    val contactForm: ContactFormConfigApi = ContactFormConfigApi(),
    val authType: BeaconAuthType = BeaconAuthType.ANONYMOUS
)

data class ChatConfigApi(val enabled: Boolean = false)

data class ContactFormConfigApi(val allowAttachments: Boolean = true)

/** How a customer is identified before messaging: not at all, by email, or by a signed identity. */
enum class BeaconAuthType { ANONYMOUS, EMAIL, SECURE }

/** The config stored when there is none: no beacon, nothing enabled. */
val invalidBeacon = BeaconConfigApi()

/**
 * Wraps a version string; a read that finds no stored version gives DEFAULT.
 */
data class SdkVersion(val value: String) {
    companion object {
        /** The version read when none was stored. */
        val DEFAULT = SdkVersion("0")
    }
}
