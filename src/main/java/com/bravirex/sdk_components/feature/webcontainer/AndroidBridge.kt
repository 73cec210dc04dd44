/*
 * Receives messages that the page's JavaScript posts and turns each recognised message type into a
 * call on the verification callback. For the handshake, error and skip messages it also logs an
 * analytics event tagged with the verification type given at construction.
 */
package com.bravirex.sdk_components.feature.webcontainer

import android.webkit.JavascriptInterface
import analytics.EventLogger
import analytics.webverification.WebVerificationAnalyticsEvent
import app.analytics.events.FailedEvent
import app.analytics.events.SkippedEvent
import app.analytics.events.StartedEvent
import webverification.WebMessageType
import webverification.WebVerificationViewModel

class AndroidBridge(private val webCallback: WebVerificationViewModel.WebCallback , private val verificationType : String) {

    /**
     * The WebView exposes this method to page script through the object name it was registered
     * under, and calls it on its own thread rather than the main thread.
     */
    @JavascriptInterface
    fun postMessage(messageType: String, payload: String?) {
        // Each branch compares the raw string with one WebMessageType's rawValue; a type that
        // matches none falls through with no callback and no event.
        when {
            messageType == WebMessageType.HANDSHAKE.rawValue() -> {
                webCallback.onHandshake()
                EventLogger.log(WebVerificationAnalyticsEvent(verificationType = verificationType , analyticsEvent = StartedEvent()))
            }
            messageType == WebMessageType.CLOSE.rawValue() -> {
                webCallback.onClose()
            }
            messageType == WebMessageType.INTERRUPT.rawValue() -> {
                webCallback.onInterrupt()
            }
            messageType == WebMessageType.ERROR.rawValue() -> {
                webCallback.onError()
                // A null payload reaches the failure event as the text "null" through toString.
                EventLogger.log(WebVerificationAnalyticsEvent(verificationType = verificationType , analyticsEvent = FailedEvent("OTHER", payload.toString(), 0)))
            }
            messageType == WebMessageType.SKIP.rawValue() -> {
                webCallback.onSkip()
                EventLogger.log(WebVerificationAnalyticsEvent(verificationType = verificationType , analyticsEvent = SkippedEvent()))
            }
        }
    }
}
