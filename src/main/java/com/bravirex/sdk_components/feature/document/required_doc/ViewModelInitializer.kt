/*
 * Supplies the lazy RequiredDocumentsViewModel by asking Koin for it on the fragment, with the
 * given qualifier, owner and parameters. callbacks must be a Fragment, or the cast throws
 * ClassCastException on first access.
 */
package com.bravirex.sdk_components.feature.document.required_doc

import android.content.ComponentCallbacks
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.androidx.viewmodel.ViewModelOwner
import viewmodels.RequiredDocumentsViewModel

class ViewModelInitializer(

    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelOwner,
    private val parameters: ParametersDefinition?
) : () -> RequiredDocumentsViewModel {

    override fun invoke(): RequiredDocumentsViewModel = (callbacks as Fragment).getViewModel(qualifier, owner, parameters)
}
