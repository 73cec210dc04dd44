/*
 * Feeds events from the event bus into a send callback. register installs one tracker. For each
 * event, analyticsData builds a JSON object holding the serialized payload, the prefetched ids
 * when present, and the platform, SDK and device fields.
 */
package analytics

import app.common.GlobalStringHolder
import app.device.DeviceInfo
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.json.JSONTokener
import prefetch.PrefetchDataHolder

/**
 * Registers the SDK's tracker on the event bus. The tracker adds the verification and device data
 * to each event and hands it, by name, to send (the stats socket).
 */
internal class AnalyticsRegistry(
    private val deviceInfo: DeviceInfo,
    private val prefetchDataHolder: PrefetchDataHolder,
    private val eventBus: EventBus,
) {
    fun register(send: (String, JSONObject) -> Unit) {
        eventBus.setTrackers(listOf(object : Tracker {
            override fun <T : Any> track(event: Event<T>) = send(event.name, analyticsData(event))
        }))
    }

    private fun <T : Any> analyticsData(event: Event<T>) = JSONObject().apply {
        // The payload is encoded with kotlinx Json, then re-parsed by JSONTokener so it nests as
        // JSON rather than as a quoted string.
        put("payload", JSONTokener(Json.encodeToString(event.serializer, event.payload())).nextValue())
        // Without prefetched data the three id keys are left out entirely, not set to null.
        if (prefetchDataHolder.hasPrefetchedData()) {
            val data = prefetchDataHolder.prefetchedData
            put("verificationId", data.verificationId)
            put("identityId", data.identityId)
            put("clientId", data.clientId)
        }
        put("platform", "android")
        put("sdkVersion", GlobalStringHolder.value)
        put("deviceId", deviceInfo.getAndroidId())
        put("isEmulator", deviceInfo.isEmulator())
    }
}
