/*
 * Creates a shared Koin container when a verification starts and disposes of it when the
 * verification finishes, through a listener that onInit registers for the application's activity
 * lifecycle callbacks. The container lives in KoinContext, so a start after a finish builds a
 * fresh one from the same module list.
 */
package com.bravirex.metamap_sdk

import startup.StartUpProvider

import android.app.Application

import app.common.GlobalStringHolder
import app.di.RepositoryModule
import app.di.ViewModelModule
import app.di.AppModules
import app.di.CoreModule
import app.koin.KoinComponentHost
import app.koin.KoinContext

import com.bravirex.sdk_components.crash_reporter.reporter.SentryPerformanceReporter

import io.ktor.client.HttpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.logger.Level
import org.koin.dsl.koinApplication

import verification.VerificationListener

class SdkStartUpProvider : StartUpProvider(), KoinComponentHost {

    /**
     * Combined once per provider, so loading and unloading work on the same module list.
     */
    private val modules = AppModules.getAppModule() +
            RepositoryModule.getModule() +
            ViewModelModule.getAppModule() + CoreModule.getModule()

    private val scope = CoroutineScope(Dispatchers.Main)

    private val listener = object : VerificationListener {
        override fun onStarted() {
            if (!KoinContext.hasCurrentContext()) {
                KoinContext.setCurrentContext(koinApplication {
                    androidLogger(Level.ERROR)
                    // The provider's context must be an Application here, or the cast throws.
                    androidContext(context as Application)
                    modules(modules)
                })
            }
        }

        override fun onFinishing() {
            if (KoinContext.hasCurrentContext()) {
                val koinApplication = KoinContext.getCurrentContext()
                val koin = koinApplication?.koin

                if (koinApplication == null || koin == null) {
                    // Returning here also skips the Sentry unregister below.
                    return
                }
                KoinContext.clearCurrentContext()

                // Resolved while the modules are still loaded, because it is closed only after the
                // container has been unloaded and closed.
                val client: HttpClient = koin.get()
                koinApplication.unloadModules(modules)
                koinApplication.close()

                scope.launch {
                    client.close()
                }
            }
            SentryPerformanceReporter.unregisterActivityLifecycleIntegration()
        }
    }

    override fun onInit(application: Application) {
        GlobalStringHolder.value = "3.22.6"
        // Removing the listener first means repeated onInit calls leave it registered only once.
        application.unregisterActivityLifecycleCallbacks(listener)
        application.registerActivityLifecycleCallbacks(listener)
        SentryPerformanceReporter.registerActivityLifecycleIntegration(application)
        app.anr.AnrReporter.initialize()
    }
}
