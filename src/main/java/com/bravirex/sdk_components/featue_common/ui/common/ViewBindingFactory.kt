/*
 * Creates an ImageTitleBinding from a fragment's current view; requireView throws if the view does
 * not exist.
 */
package com.bravirex.sdk_components.featue_common.ui.common

import androidx.fragment.app.Fragment
import app.ui.binding.ImageTitleBinding

internal class ViewBindingFactory : (Fragment) -> ImageTitleBinding {

    override fun invoke(fragment: Fragment): ImageTitleBinding {
        return ImageTitleBinding.bind(fragment.requireView())
    }
}
