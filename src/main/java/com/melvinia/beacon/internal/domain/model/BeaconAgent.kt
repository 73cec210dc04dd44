package com.melvinia.beacon.internal.domain.model

/** A support team member shown in the chat header. */
data class BeaconAgent(val id: String, val name: String, val photo: String? = null)
