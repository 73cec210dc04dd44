/*
 * Sets each look of the chat header by calling show or hide on views looked up by id under the
 * given MotionLayout, with no transitions between looks. setAvatarsVisibility always puts the
 * agents section back in place of the assigned one. animateAgentAssigned swaps the two sections
 * the other way. animateEnded reuses setAvatarsVisibility and also hides the first subtitle.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import app.dalnerex.hide
import app.dalnerex.show
import com.melvinia.beacon.ui.R

/**
 * Moves the chat header between its looks: team avatars, the assigned agent, ended, and dismissed
 * (collapsed). The header has no motion scene, so each look is set on its views directly.
 */
internal class ChatMotionSceneDelegate(private val motionLayout: MotionLayout) {

    /**
     * The result is declared non-null, so an id missing from the layout throws here instead of
     * returning null.
     */
    private fun view(id: Int): View = motionLayout.findViewById(id)

    fun showAvatars() = view(R.id.headerAvatars).show()

    fun hideAvatars() = view(R.id.headerAvatars).hide()

    fun setAvatarsVisibility(visible: Boolean) {
        view(R.id.headerAssignedSection).hide()
        view(R.id.headerAgentsSection).show()
        if (visible) showAvatars() else hideAvatars()
    }

    fun animateAgentAssigned() {
        view(R.id.headerAgentsSection).hide()
        view(R.id.headerAssignedSection).show()
    }

    fun animateEnded() {
        setAvatarsVisibility(false)
        view(R.id.subtitle1).hide()
    }

    fun dismiss() = view(R.id.headerCollapsibleSection).hide()
}
