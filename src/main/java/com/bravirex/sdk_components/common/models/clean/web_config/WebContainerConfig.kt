/*
 * Describes a server-run web step and where it runs relative to the built-in steps, with Order
 * mapping the server's text to a value.
 */
package com.bravirex.sdk_components.common.models.clean.web_config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A step the server runs in a web container: the input it fills, its icon, the page to load, its
 * translations and whether it goes before or after the built-in steps.
 */
@Parcelize
data class WebContainerConfig(
    val inputId: String,
    val iconUri: String,
    val retrieveUri: String,
    val translationUri: String,
    val order: Order
) : Parcelable {
    enum class Order(val value: String) {
        BEFORE("before"),
        AFTER("after");

        companion object {
            /**
             * Null for a value that names no order.
             */
            fun fromValue(value: String): Order? = values().find { it.value.equals(value, true) }
        }
    }
}
