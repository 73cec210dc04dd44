/*
 * Contract for writing a Parcelable state into a Bundle and reading it back, possibly as null.
 */
package mvi

import android.os.Bundle
import android.os.Parcelable

interface ViewStateStore<S : Parcelable> {
    fun restore(bundle: Bundle) : S?

    fun save(bundle: Bundle, viewState: S)
}
