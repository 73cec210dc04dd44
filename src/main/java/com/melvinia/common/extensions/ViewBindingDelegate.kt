/*
 * Creates a fragment's view binding on the first property read and caches it until the fragment's
 * view lifecycle is destroyed. The fragment and viewBinder must be assigned before the first read.
 * Each read after destruction binds again against the current view, which requireView requires to
 * exist.
 */
package com.melvinia.common.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ViewBindingDelegate<T : ViewBinding> : ReadOnlyProperty<Fragment, T>, DefaultLifecycleObserver {
  lateinit var fragment: Fragment
  lateinit var viewBinder: (View) -> T

  private var binding: T? = null

  override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
    // The binding is only cached while the view lifecycle can still notify us of its destruction
    return binding ?: viewBinder.invoke(fragment.requireView())
      .also {
        fragment.viewLifecycleOwner.lifecycle.run {
          // Every state except DESTROYED passes this check, so a binding made after the view is
          // destroyed is returned but neither cached nor observed.
          if (currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
            addObserver(this@ViewBindingDelegate)
            binding = it
          }
        }
      }
  }

  /**
   * Dropping the binding here keeps the delegate from holding the old view tree, and the next read
   * builds a fresh binding.
   */
  override fun onDestroy(owner: LifecycleOwner) {
    binding = null
  }
}
