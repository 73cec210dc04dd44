package com.melvinia.beacon.model

import ci.g_2

/**
 * Every field defaults to null, so a missing key leaves that property null.
 */
data class SerializableSuggestedArticle(
    @g_2(name = "id") val id: String? = null,
    @g_2(name = "url") val url: String? = null,
    @g_2(name = "title") val title: String? = null
)
