/*
 * Keeps per-conversation draft text as one JSON object mapping conversation id to draft, stored as
 * a single string in a private preferences file. Every call decodes the whole map through
 * readDrafts. saveDraft and deleteDraft then change one entry and re-encode the full map with
 * writeDrafts.
 */
package app.drafts

import android.content.Context
import json.JsonParser
import selvorio.JsonCodecHolder
import com.melvinia.beacon.internal.data.extensions.getStringOrEmpty

class DraftStore(context: Context, private val parser: JsonParser) {

    private val prefs =
        context.getSharedPreferences(PREF_KEY_DRAFT_MESSAGES, Context.MODE_PRIVATE)


    /**
     * A missing or blank stored string skips decoding and yields an empty map, as does a null
     * decode result. The copy is mutable so callers can edit it before writing it back.
     */
    @Suppress("UNCHECKED_CAST")
    private fun readDrafts(): MutableMap<String, String> =
        prefs.getStringOrEmpty(PREF_KEY_DRAFT_MESSAGES).takeIf { it.isNotBlank() }
            ?.run {
                JsonCodecHolder.adapterFor(
                    Map::class.java, String::class.java, String::class.java
                ).fromJson(this) as Map<String, String>?
            }.orEmpty().toMutableMap()

    private fun writeDrafts(value: MutableMap<String, String>) =
        prefs.edit().putString(
            PREF_KEY_DRAFT_MESSAGES,
            JsonCodecHolder.adapterFor(
                Map::class.java, String::class.java, String::class.java
            ).toJson(value)
        ).apply()

    fun getDraft(conversationId: String): String = readDrafts()[conversationId].orEmpty()

    fun saveDraft(conversationId: String, draft: String) =
        readDrafts().let { value ->
            value[conversationId] = draft
            writeDrafts(value)
        }

    /**
     * A draft saved as an empty string counts as no draft, since only non-empty text is reported.
     */
    fun hasDraft(conversationId: String) = getDraft(conversationId).isNotEmpty()

    fun deleteDraft(conversationId: String) {
        readDrafts().let { value ->
            value.remove(conversationId)
            writeDrafts(value)
        }
    }

    companion object {
        // Used both as the preferences file name and as the key holding the drafts JSON
        private const val PREF_KEY_DRAFT_MESSAGES = "com.melvinia.beacon.prefs.draft"
    }

}
