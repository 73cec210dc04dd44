/*
 * Shows the team as a horizontal row of avatars. Each renderAgents rebuilds the row from scratch,
 * with at most the mode's count at the mode's size.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import agentmodel.AgentsModel
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.dalnerex.dp

/** The row of team avatars in the chat header. */
class AgentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    class Config {
        /** How many avatars fit and how big they are; the header shows up to three. */
        enum class AdaptiveMode(val maxAgents: Int, val sizeDp: Int) { HEADER(3, 40) }
    }

    /**
     * HEADER until setConfig changes it. A change shows on the next renderAgents.
     */
    private var mode = Config.AdaptiveMode.HEADER

    init {
        orientation = HORIZONTAL
    }

    fun setConfig(mode: Config.AdaptiveMode) {
        this.mode = mode
    }

    fun renderAgents(model: AgentsModel) {
        removeAllViews()
        // Example: five agents in HEADER mode show the first three, each 40 dp square.
        model.agents.take(mode.maxAgents).forEach { agent ->
            val avatar = AvatarView(context)
            avatar.renderAvatarOrInitials(imageUrl = agent.photo, authorName = agent.name)
            addView(avatar, LayoutParams(dp(mode.sizeDp), dp(mode.sizeDp)))
        }
    }
}
