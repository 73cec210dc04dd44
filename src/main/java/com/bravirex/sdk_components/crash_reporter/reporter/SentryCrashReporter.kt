/*
 * For the length of a verification, installs a default uncaught-exception handler that reports to
 * Sentry and then passes the error on to the handler it replaced. register fills previous and
 * handler; unregister restores previous and clears both.
 */
package com.bravirex.sdk_components.crash_reporter.reporter

import android.app.Application
import io.sentry.Sentry
import prefetch.PrefetchDataHolder

/**
 * Sends an uncaught exception to Sentry, tagged with the verification, and hands it on to the
 * handler that was installed before. Does nothing while Sentry is off (no DSN set).
 */
internal class SentryCrashReporter(
    private val application: Application,
    private val prefetchDataHolder: PrefetchDataHolder,
) : CrashReporter {
    private var previous: Thread.UncaughtExceptionHandler? = null
    private var handler: Thread.UncaughtExceptionHandler? = null

    override fun registerUncaughtExceptionHandler() {
        // Returns early if a handler is already installed, so a second call cannot chain the
        // handler to itself. Also returns early when Sentry cannot start, which leaves the
        // existing handler untouched.
        if (handler != null || !SentryPerformanceReporter.start(application)) return
        previous = Thread.getDefaultUncaughtExceptionHandler()
        handler = Thread.UncaughtExceptionHandler { thread, error ->
            Sentry.captureException(error) { scope ->
                if (prefetchDataHolder.hasPrefetchedData()) {
                    scope.setTag("verificationId", prefetchDataHolder.verificationId)
                }
            }
            // The report is flushed before passing the error on, since the previous handler may
            // end the process; the wait is capped at two seconds.
            Sentry.flush(FLUSH_TIMEOUT_MILLIS)
            previous?.uncaughtException(thread, error)
        }.also { Thread.setDefaultUncaughtExceptionHandler(it) }
    }

    override fun unregisterUncaughtExceptionHandler() {
        // previous is restored only when this handler is still the default, so a handler installed
        // later stays in place.
        if (handler != null && Thread.getDefaultUncaughtExceptionHandler() === handler) {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        handler = null
        previous = null
    }

    private companion object {
        const val FLUSH_TIMEOUT_MILLIS = 2000L
    }
}
