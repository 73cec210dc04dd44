/*
 * ViewBindingProperty is a read-only fragment delegate that hands binding and caching to the
 * imported extensions delegate, giving it a binder that runs the factory on the fragment last read
 * from. viewBinding builds one from any bind(View) function.
 */
package com.bravirex.sdk_components.core.utils.view_binding

import android.view.View
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import com.melvinia.common.extensions.ViewBindingDelegate as ViewLifecycleBindingCache

/**
 * The screens' view-binding delegate: the first read binds the fragment's view with factory, and
 * that binding is kept until the view is destroyed (the caching is the extensions delegate's).
 */
class ViewBindingProperty<T : androidx.viewbinding.ViewBinding>(
    private val factory: (Fragment) -> T,
) : ReadOnlyProperty<Fragment, T> {
    private val cache = ViewLifecycleBindingCache<T>().also { cache -> cache.viewBinder = { factory(cache.fragment) } }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // The fragment is stored first because the binder set on the cache reads cache.fragment
        // whenever it runs.
        cache.fragment = thisRef
        return cache.getValue(thisRef, property)
    }
}

typealias ViewBindingDelegate<T> = ViewBindingProperty<T>
typealias FragmentViewBindingDelegate<T> = ViewBindingProperty<T>
typealias FragmentViewBinding<T> = ViewBindingProperty<T>
typealias ViewBinding<T> = ViewBindingProperty<T>

fun <T : androidx.viewbinding.ViewBinding> viewBinding(bind: (View) -> T) =
    ViewBindingProperty { fragment: Fragment -> bind(fragment.requireView()) }
