/*
 * Registers repositories and state holders in Koin. Some are built from the Android application;
 * the others take APIs or repositories resolved by type from the loaded modules.
 */
package app.di

import app.countries.CountryRepository
import app.countries.DocumentList
import app.countries.VerificationIdHolder
import app.countries.VerificationService
import document.repo.DocHintRepository
import document.repo.DocUploadRepository
import app.emailverification.EmailVerificationRepositoryImpl
import app.emailverification.domain.EmailVerificationRepository
import app.esign.ESignRepo
import repository.LocationRuntimeRepository
import repository.LocationUploadRepository
import app.phoneverification2.PhoneVerificationRepo
import app.selfie.repo.SelfieRepo
import app.translations.TranslationsRepository
import app.elnetix.ElneTixRepo
import org.koin.android.ext.koin.androidApplication
import app.selfievideo.SelfieVideoRepo
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module
import prefetch.data.repo.DataPrefetchRepo

/**
 * Every definition is a single, so each instance lives as long as the Koin application. get()
 * fills constructor arguments by type.
 */
object RepositoryModule {
private val module: Module = module {
    // androidApplication() needs Koin to have been started with an Android context, or resolution
    // throws.
    single { CountryRepository(androidApplication()) }
    single { TranslationsRepository(get()) }
    single { PhoneVerificationRepo(get(), get(), get()) }
    single { DocHintRepository(get(), get()) }
    single { DocUploadRepository(get(), get(), get(), get()) }
    // This is bound only to the interface, so it must be requested as EmailVerificationRepository.
    single<EmailVerificationRepository> { EmailVerificationRepositoryImpl(get(), get(), get()) }
    single { ESignRepo(androidApplication(), get(), get(), get(), get()) }
    single { LocationUploadRepository(get(), get(), get()) }
    single { LocationRuntimeRepository() }
    // VerificationService implementations, told apart by a type qualifier
    // A plain get<VerificationService>() matches neither definition, so callers must pass the
    // matching qualifier.
    single<VerificationService>(qualifier<ElneTixRepo>()) { ElneTixRepo(get(), get()) }
    single<VerificationService>(qualifier<SelfieVideoRepo>()) { SelfieVideoRepo(get(), get()) }
    // VerificationIdHolder and DocumentList take no arguments, so every class that injects them
    // shares one instance and whatever it holds.
    single { VerificationIdHolder() }
    single { DataPrefetchRepo(get(), get()) }
    single { SelfieRepo(get(), get()) }
    single { DocumentList() }
}

/**
 * Each call returns the same Module instance.
 */
fun getModule(): Module = module
}
