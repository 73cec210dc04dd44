/*
 * Wraps a component as Koin's ViewModelOwner and is called lazily when a view model is resolved.
 */
package com.bravirex.sdk_components.feature.selfie

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.androidx.viewmodel.ViewModelOwner

class OwnerProvider(private val callbacks: ComponentCallbacks) : () -> ViewModelOwner {
    override fun invoke(): ViewModelOwner {
        // The hard cast throws if callbacks is not a ViewModelStoreOwner, while the saved-state
        // owner is simply null when that interface is missing.
        return ViewModelOwner.from(
            callbacks as ViewModelStoreOwner,
            (callbacks as? SavedStateRegistryOwner)
        )
    }
}
