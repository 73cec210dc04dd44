/*
 * Resolves SelfieUploadViewModel through Koin for the given fragment, using the supplied
 * qualifier, owner and parameter functions, and serves as a lazy initializer, so resolution
 * happens on first read.
 */
package com.bravirex.sdk_components.feature.selfie

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import selfie.SelfieUploadViewModel

class ViewModelLazyProvider(
    private val callbacks: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelOwner,
    private val parameters: () -> ParametersHolder,
) : () -> SelfieUploadViewModel {
    override fun invoke(): SelfieUploadViewModel {
        return callbacks.getViewModel<SelfieUploadViewModel>(qualifier, owner, parameters)
    }
}
