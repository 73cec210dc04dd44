/*
 * Wraps callbacks as a Koin ViewModelOwner. callbacks must be a ViewModelStoreOwner, or the cast
 * throws, and a SavedStateRegistryOwner is passed when present, else null.
 */
package com.bravirex.sdk_components.feature.document.required_doc

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.androidx.viewmodel.ViewModelOwner

class ViewModelOwnerProvider(

    private val callbacks: ComponentCallbacks
) : () -> ViewModelOwner {

    override fun invoke(): ViewModelOwner = ViewModelOwner.from(callbacks as ViewModelStoreOwner, callbacks as? SavedStateRegistryOwner)
}
