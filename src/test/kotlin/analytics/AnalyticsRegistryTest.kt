/*
 * Checks the whole analytics path under Robolectric: a registry wired to device info, prefetched
 * data and the event bus forwards a logged user action to a registered tracker as a name plus
 * JSON.
 */
package analytics

import android.app.Application
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.device.DeviceInfo
import com.bravirex.sdk_components.common.models.clean.prefetch.Merchant
import com.bravirex.sdk_components.common.models.clean.prefetch.PrefetchedData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefetch.PrefetchDataHolder

@RunWith(RobolectricTestRunner::class)
class AnalyticsRegistryTest {

    @Test
    fun loggedEventReachesTheRegisteredTrackerWithTheVerificationData() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Fixes ANDROID_ID so the expected deviceId can be asserted.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val holder = PrefetchDataHolder().apply {
            prefetchedData = PrefetchedData("client-1", "token", "verification-1", "identity-1", null, null, Merchant("m", "Shop"))
        }
        val sent = mutableListOf<Pair<String, JSONObject>>()
        // The tracker lambda records each name and data pair, so the test sees exactly what
        // reached it.
        AnalyticsRegistry(DeviceInfo(app), holder, EventBus).register { name, data -> sent += name to data }

        EventLogger.log(UserActionEvent(ClickedEvent(), "startScreen", "startButton"))

        // single fails if logging produced no event or more than one.
        val (name, data) = sent.single()
        assertEquals("userAction", name)
        // The action shows up as uploadState "clicked" in the payload, while the ids come from the
        // holder and the device.
        assertEquals("clicked", data.getJSONObject("payload").getString("uploadState"))
        assertEquals("startButton", data.getJSONObject("payload").getString("uiElement"))
        assertEquals("verification-1", data.getString("verificationId"))
        assertEquals("client-1", data.getString("clientId"))
        assertEquals("device-1", data.getString("deviceId"))
    }
}
