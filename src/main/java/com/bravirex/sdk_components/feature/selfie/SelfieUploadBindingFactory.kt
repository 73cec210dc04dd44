/*
 * Binds the selfie upload layout to a fragment's root view, which must already exist or
 * requireView throws.
 */
package com.bravirex.sdk_components.feature.selfie

import androidx.fragment.app.Fragment
import app.ui.binding.SelfieUploadBinding

internal class SelfieUploadBindingFactory : (Fragment) -> SelfieUploadBinding {
    override fun invoke(fragment: Fragment): SelfieUploadBinding =
        SelfieUploadBinding.bind(fragment.requireView())
}
