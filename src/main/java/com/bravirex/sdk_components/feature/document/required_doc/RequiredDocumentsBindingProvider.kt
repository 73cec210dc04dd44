/*
 * Binds DocumentListBinding to the fragment's current view; requireView throws when the fragment
 * has no view.
 */
package com.bravirex.sdk_components.feature.document.required_doc

import androidx.fragment.app.Fragment
import app.ui.binding.DocumentListBinding

class RequiredDocumentsBindingProvider : (Fragment) -> DocumentListBinding {

    override fun invoke(fragment: Fragment): DocumentListBinding = DocumentListBinding.bind(fragment.requireView())
}
