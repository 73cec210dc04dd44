/*
 * Declares the app's Koin dependency graph in a single module and exposes it through getAppModule.
 * Most entries are singletons, built on first request and then reused; LocationService and
 * VerificationKoinComponent are factories that produce a new instance on each request, and the
 * navigator is scoped to a verification activity. Dependencies are resolved by type through get(),
 * so declaration order does not matter, but every requested type needs a definition when it is
 * first resolved. One PrefetchDataHolder is shared by the analytics registry, the crash reporter,
 * the socket manager and the config entry.
 */
package app.di

import android.app.Application

import app.device.BatteryInfo
import app.device.BluetoothInfo
import app.device.CpuInfo
import app.device.LocaleInfo
import app.device.HardwareInfo
import app.device.NetworkInfo
import app.device.SensorInfo
import app.device.StorageInfo
import app.device.TelephonyInfo

import app.device.DeviceInfo

import app.common.DefaultDispatcherProvider
import app.common.DispatcherProvider

import prefetch.DrawablePrefetchUtil

import app.facedetect.FaceDetectionController

import app.location.AndroidLocationService
import app.location.LocationService

import platform.PlatformProvider

import app.socket.SocketManager

import storage.StorageAggregate

import app.verification.VerificationStepBuilder

import prefetch.PrefetchDataHolder
import prefetch.PrefetchDataSaveStateHandler

import verification.navigation.NavigationDestinationFactory
import verification.navigation.VerificationNavigator

import verification.network.NetManager

import analytics.AnalyticsRegistry
import analytics.EventBus

import com.bravirex.sdk_components.crash_reporter.reporter.CrashReporter
import com.bravirex.sdk_components.crash_reporter.reporter.SentryCrashReporter
import com.bravirex.sdk_components.featue_common.ui.verification.VerificationActivity

import kotlinx.serialization.json.Json

import com.bravirex.sdk_components.common.models.clean.prefetch.Config

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

object AppModules {
private val appModule: Module = module {

    // Lenient parsing with ignoreUnknownKeys accepts payloads that carry loose syntax or fields
    // the models don't declare; SocketManager receives this same instance.
    single {
        Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
    }

    single {
        AnalyticsRegistry(
            get<DeviceInfo>(),
            get<PrefetchDataHolder>(),
            get<EventBus>(),
        )
    }

    // Registers the existing EventBus object rather than constructing one, so AnalyticsRegistry
    // receives that same object.
    single {
        EventBus
    }

    single { DrawablePrefetchUtil(androidContext()) }
    single { PrefetchDataHolder() }
    // Koin reads the config once, on first request, and keeps that result for the container's
    // lifetime; a verification started without metadata gets the defaults.
    single { get<PrefetchDataHolder>().config ?: Config() }
    single { DeviceInfo(androidApplication()) }

    single<CrashReporter> {
        SentryCrashReporter(get<Application>(), get<PrefetchDataHolder>())
    }

    factory<LocationService> { AndroidLocationService(androidApplication()) }

    single { FaceDetectionController(androidApplication()) }

    // With createdAtStart set to false, the provider is built only on its first request, not when
    // the container starts.
    single<DispatcherProvider>(createdAtStart = false) {
        DefaultDispatcherProvider()
    }

    // The navigator lives in the verification activity's scope; the activity is passed in as a parameter.
    scope<VerificationActivity> {
        scoped<VerificationNavigator> { params ->
            VerificationNavigator(
                activity = params.get<VerificationActivity>(),
                navigationDestinationFactory = get<NavigationDestinationFactory>()
            )
        }
    }

    // As a factory, this builds a fresh component on every request.
    factory { VerificationKoinComponent() }

    single<NavigationDestinationFactory> {
        VerificationScreenFactory(
            countriesRepo = get(),
            prefetchDataHolder = get()
        )
    }

    single { PrefetchDataSaveStateHandler() }

    single {
        PlatformProvider(dataHolder = get())
    }

    single {
        // The PlatformProvider singleton is passed in as the step builder's API request manager.
        VerificationStepBuilder(apiRequestManager = get<PlatformProvider>())
    }

    // NetManager receives the shared SocketManager singleton; definitions are resolved lazily, so
    // declaring NetManager before SocketManager is fine.
    single { NetManager(get<SocketManager>()) }
    single { SocketManager(get<PrefetchDataHolder>(), get<VerificationStepBuilder>(), get<Json>()) }

    single { BluetoothInfo(get<android.app.Application>()) }
    single { NetworkInfo(get<android.app.Application>()) }
    single { LocaleInfo(get<android.app.Application>()) }
    single { TelephonyInfo(get<android.app.Application>()) }
    single { HardwareInfo(get<android.app.Application>()) }
    single { SensorInfo(get<android.app.Application>()) }
    single { StorageInfo(get<android.app.Application>()) }
    single { BatteryInfo(get<android.app.Application>()) }
    single { CpuInfo() }

    // Each get() is resolved by the type of the matching constructor parameter, so all ten types
    // need definitions in a loaded module, or construction fails on the first request.
    single { StorageAggregate(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
}

/**
 * Exposes the private module so it can be loaded into the Koin container.
 */
fun getAppModule(): Module = appModule
}
