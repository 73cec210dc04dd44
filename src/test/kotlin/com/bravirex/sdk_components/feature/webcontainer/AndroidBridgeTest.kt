package com.bravirex.sdk_components.feature.webcontainer

import android.app.Application
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
    /** The bridge logs analytics; trackers registered by an earlier verification read the device's id. */
    @Before
    fun deviceId() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    }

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
