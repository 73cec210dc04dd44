/*
 * Maps domain agents to parcelable UI rows, deriving each row's initials from its name with
 * initialsOf, so the list can travel in a Bundle or Intent.
 */
package agentmodel

import android.os.Parcelable
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import kotlinx.parcelize.Parcelize

/** The team avatars the header shows before an agent is assigned. */
@Parcelize
data class AgentsModel(val agents: List<AgentUi>) : Parcelable

@Parcelize
data class AgentUi(val name: String, val initials: String, val photo: String?) : Parcelable

fun createAgentsModel(agents: List<BeaconAgent>): AgentsModel =
    AgentsModel(agents.map { AgentUi(it.name, initialsOf(it.name), it.photo) })

/** First letters of the first two words, upper-cased. */
fun initialsOf(name: String?): String =
    name.orEmpty().split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
