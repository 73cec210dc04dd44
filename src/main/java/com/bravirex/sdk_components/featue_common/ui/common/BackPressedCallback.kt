/*
 * Back-press callback, enabled from creation, that consumes presses and does nothing.
 */
package com.bravirex.sdk_components.featue_common.ui.common

import androidx.activity.OnBackPressedCallback

class BackPressedCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() = Unit
}
