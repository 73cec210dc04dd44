/*
 * Binds the selfie preview layout to a fragment's current root view, and requireView throws if no
 * view exists yet.
 */
package com.bravirex.sdk_components.feature.selfie

import androidx.fragment.app.Fragment
import app.ui.binding.SelfiePreviewBinding

internal class SelfiePreviewBindingFactory : (Fragment) -> SelfiePreviewBinding {
    override fun invoke(fragment: Fragment): SelfiePreviewBinding =
        SelfiePreviewBinding.bind(fragment.requireView())
}
