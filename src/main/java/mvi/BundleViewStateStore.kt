/*
 * Saves and restores a Parcelable view state in a Bundle under a key built from classId, so
 * different classId values use separate entries.
 */
package mvi

import android.os.Bundle
import android.os.Parcelable

internal class BundleViewStateStore<S : Parcelable>(classId: String) : ViewStateStore<S> {

    private val key = "MVI_SAVED_STATE_$classId"

    override fun restore(bundle: Bundle): S? {
        // An absent key gives null, which the safe cast passes through.
        return bundle[key] as? S
    }

    override fun save(bundle: Bundle, viewState: S) {
        bundle.putParcelable(key, viewState)
    }
}
