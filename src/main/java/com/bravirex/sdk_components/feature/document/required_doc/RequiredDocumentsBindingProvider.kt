package com.bravirex.sdk_components.feature.document.required_doc

import androidx.fragment.app.Fragment
import com.bravirex.metamap_sdk.databinding.MetamapFragmentRequiredDocumentBinding

class RequiredDocumentsBindingProvider : (Fragment) -> MetamapFragmentRequiredDocumentBinding {

    /**
     * Binds the existing fragment view. requireView throws when no view exists.
     */
    override fun invoke(fragment: Fragment): MetamapFragmentRequiredDocumentBinding = MetamapFragmentRequiredDocumentBinding.bind(fragment.requireView())
}
