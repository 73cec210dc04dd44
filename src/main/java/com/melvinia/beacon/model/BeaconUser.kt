package com.melvinia.beacon.model

/** The identified customer as the store holds it. */
data class BeaconUser(
    val email: String?,
    val name: String?,
    val company: String?,
    val jobTitle: String?,
    val avatarUrl: String?,
    val customAttributes: Map<String, String>
)
