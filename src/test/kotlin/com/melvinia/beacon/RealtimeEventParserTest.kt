/*
 * Gives RealtimeEventParser an event name and a JSON body and checks which RealtimeEventData it
 * yields. A known name with readable data maps to its case, a name with no mapping becomes
 * Unknown, and data the parser cannot read yields null. Whether missing fields yield null or a
 * default depends on the event, as the cases below show.
 */
package com.melvinia.beacon

import chatflow.ChatState
import com.melvinia.beacon.internal.data.realtime.RealtimeEventData
import com.melvinia.beacon.internal.data.realtime.RealtimeEventParser
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RealtimeEventParserTest {

    /**
     * KotlinJsonAdapterFactory lets Moshi read Kotlin classes by reflection, and the parser uses
     * this Moshi instance.
     */
    private val parser = RealtimeEventParser(Moshi.Builder().add(KotlinJsonAdapterFactory()).build())

    @Test
    fun `chat events carry their chat and event ids, an added event counts as an added message`() {
        val ids = """{"chatId":"7","eventId":"e1"}"""
        assertEquals(RealtimeEventData.AddMessage("e1", "7"), parser.parse("message.added", ids))
        // Two event names map to the same AddMessage case.
        assertEquals(RealtimeEventData.AddMessage("e1", "7"), parser.parse("event.added", ids))
        assertEquals(RealtimeEventData.UpdateMessage("e1", "7"), parser.parse("message.updated", ids))
        // This event carries no fields, so an empty object is enough.
        assertEquals(RealtimeEventData.InactivityCustomer, parser.parse("customer.inactive", "{}"))
    }

    @Test
    fun `end reasons are read by name and an unknown or missing one is a plain end`() {
        assertEquals(
            RealtimeEventData.EndChat("7", ChatState.EndReason.CUSTOMER_INACTIVE),
            parser.parse("chat.ended", """{"chatId":"7","reason":"CUSTOMER_INACTIVE"}""")
        )
        // "closed" is not an EndReason name, so it falls back to ENDED instead of failing.
        assertEquals(RealtimeEventData.EndChat("7", ChatState.EndReason.ENDED), parser.parse("chat.ended", """{"chatId":"7","reason":"closed"}"""))
        // A missing chatId gives a null id, not a null result.
        assertEquals(RealtimeEventData.EndChat(null, ChatState.EndReason.ENDED), parser.parse("chat.ended", "{}"))
    }

    @Test
    fun `agents joining, leaving and typing`() {
        assertEquals(
            RealtimeEventData.AgentJoined(UserApi("a1", "Ada", type = "agent")),
            parser.parse("agent.joined", """{"user":{"id":"a1","displayName":"Ada","type":"agent"}}""")
        )
        // A missing user still gives an AgentJoined, with null; compare the typing event below,
        // which yields null outright.
        assertEquals(RealtimeEventData.AgentJoined(null), parser.parse("agent.joined", "{}"))
        // The chatId is carried, not the user's id a1.
        assertEquals(RealtimeEventData.AgentLeft("7"), parser.parse("agent.left", """{"id":"a1","chatId":"7"}"""))
        val typing = """{"userWrapper":{"user":{"id":"a1"}},"isNote":true}"""
        assertEquals(RealtimeEventData.AgentTyping(true), parser.parse("client-user.typing", typing))
        // Without isNote, the flag is read as false.
        assertEquals(RealtimeEventData.AgentTypingStopped(false), parser.parse("client-user.stopped-typing", """{"userWrapper":{"user":{"id":"a1"}}}"""))
    }

    @Test
    fun `unknown names are kept apart and unreadable data is dropped`() {
        // A name with no mapping is kept with its name even when the body is empty.
        assertEquals(RealtimeEventData.Unknown("pusher:pong"), parser.parse("pusher:pong", "{}"))
        // A message event without an eventId is dropped whole.
        assertNull(parser.parse("message.added", """{"chatId":"7"}"""))
        assertNull(parser.parse("message.added", "not json"))
        // A typing event without its userWrapper is dropped, unlike agent.joined without its user.
        assertNull(parser.parse("client-user.typing", "{}"))
    }
}
