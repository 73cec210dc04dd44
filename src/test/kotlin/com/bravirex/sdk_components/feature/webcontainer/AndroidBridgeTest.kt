package com.bravirex.sdk_components.feature.webcontainer

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import analytics.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platform.PlatformProvider
import prefetch.PrefetchDataHolder
import webverification.WebVerificationViewModel
import webverification.WebVerificationViewModel.State

@RunWith(RobolectricTestRunner::class)
class AndroidBridgeTest {

    // A tracker left registered by an earlier verification test would report from a gone app.
    @Before
    fun noTrackers() = EventBus.setTrackers(emptyList())

    private fun stateAfter(vararg messages: String): State {
        val holder = PrefetchDataHolder()
        val viewModel = WebVerificationViewModel("stub-web-check", holder, PlatformProvider(holder))
        val bridge = AndroidBridge(viewModel.WebCallback(), "stub-web-check")
        messages.forEach { bridge.postMessage(it, null) }
        return runBlocking { viewModel.stateFlow().first() }
    }

    @Test
    fun eachPageMessageLeadsToItsState() {
        assertEquals(State.Loading, stateAfter())
        assertEquals(State.Ready, stateAfter("Handshake"))
        assertEquals(State.Close, stateAfter("Handshake", "Close"))
        assertEquals(State.Completed, stateAfter("Handshake", "Interrupt"))
        assertEquals(State.Error, stateAfter("Handshake", "Error"))
        assertEquals(State.Next, stateAfter("Handshake", "Skip"))
    }

    @Test
    fun messagesAreMatchedByTheirExactNameAndOthersAreIgnored() {
        assertEquals(State.Ready, stateAfter("Handshake", "close", "SKIP", "Unknown"))
    }
}
