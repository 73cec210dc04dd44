/*
 * Binds the layout binding to a fragment's current view; requireView throws when the fragment has
 * no view yet or any longer.
 */
package com.bravirex.sdk_components.feature.document.fragment

import androidx.fragment.app.Fragment
import com.bravirex.metamap_sdk.databinding.MetamapFragmentSelectPorTypeBinding

class SelectPorTypeBindingProvider : (Fragment) -> MetamapFragmentSelectPorTypeBinding {

    override fun invoke(fragment: Fragment): MetamapFragmentSelectPorTypeBinding = MetamapFragmentSelectPorTypeBinding.bind(fragment.requireView())
}
