/*
 * Two calls bracket the handler's lifetime; the Sentry implementation makes each call harmless to
 * repeat.
 */
package com.bravirex.sdk_components.crash_reporter.reporter

/**
 * Reports the SDK's uncaught exceptions while a verification runs: the handler is installed when
 * the verification starts and removed when it ends.
 */
interface CrashReporter {
    fun registerUncaughtExceptionHandler()

    fun unregisterUncaughtExceptionHandler()
}
