/*
 * Starts Sentry on demand from a system property and can switch off its activity-lifecycle
 * integration. start is the one path that initialises Sentry, and both the crash reporter and
 * registerActivityLifecycleIntegration go through it.
 */
package com.bravirex.sdk_components.crash_reporter.reporter

import android.app.Application
import io.sentry.Sentry
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.android.core.SentryAndroid

/**
 * Sentry for the SDK, on only when the setting verification.sentry.dsn (a system property) names a
 * DSN. Initialising it registers Sentry's activity-lifecycle integration, which times the screens.
 */
object SentryPerformanceReporter {
    private const val DSN_SETTING = "verification.sentry.dsn"

    /**
     * Starts Sentry once; true when it is on. The crash reporter installs its own handler only while
     * a verification runs, so Sentry's app-wide one stays off.
     */
    internal fun start(application: Application): Boolean {
        // A missing or blank property returns false before any Sentry call, so Sentry stays off.
        val dsn = System.getProperty(DSN_SETTING)?.takeIf { it.isNotBlank() } ?: return false
        // Initialisation is skipped when Sentry is already enabled, so repeated starts keep the
        // first options.
        if (!Sentry.isEnabled()) {
            SentryAndroid.init(application) { options ->
                options.dsn = dsn
                // A rate of 1.0 traces every transaction.
                options.tracesSampleRate = 1.0
                options.isEnableUncaughtExceptionHandler = false
            }
        }
        return Sentry.isEnabled()
    }

    fun registerActivityLifecycleIntegration(application: Application) {
        start(application)
    }

    fun unregisterActivityLifecycleIntegration() {
        if (!Sentry.isEnabled()) return
        // Only the lifecycle integrations are closed; Sentry itself stays enabled afterwards.
        Sentry.getCurrentScopes().options.integrations
            .filterIsInstance<ActivityLifecycleIntegration>()
            .forEach { it.close() }
    }
}
