/*
 * Turns a fragment into a PromptBinding by binding its root view, so the view must already exist.
 */
package com.bravirex.sdk_components.feature.location.fragment

import androidx.fragment.app.Fragment
import app.ui.binding.PromptBinding

internal class BindingFactory : (Fragment) -> PromptBinding {
    override fun invoke(fragment: Fragment): PromptBinding {
        return PromptBinding.bind(fragment.requireView())
    }
}
