package app.di

import app.countries.CountryRepository
import app.countries.DocumentList
import app.countries.VerificationIdHolder
import app.countries.VerificationService
import app.document.DocumentRepo
import app.document.DocumentUploadRepo
import app.emailverification.EmailVerificationRepositoryImpl
import app.emailverification.domain.EmailVerificationRepository
import app.esign.ESignRepo
import app.phoneverification2.PhoneVerificationRepo
import app.selfie.repo.SelfieRepo
import app.session.SessionRepo
import app.session.VerificationRepository
import app.translations.TranslationsRepository
import app.verificationservice.VerificationServiceImpl
import app.elnetix.ElneTixRepo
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
private val module: Module = module {
    single { CountryRepository(androidContext()) }
    single { TranslationsRepository(get()) }
    single { PhoneVerificationRepo(get(), get(), get()) }
    single { DocumentRepo(get(), get()) }
    single { DocumentUploadRepo(get(), get(), get(), get()) }
    // This is bound only to the interface, so it must be requested as EmailVerificationRepository.
    single<EmailVerificationRepository> { EmailVerificationRepositoryImpl(get(), get(), get()) }
    single { ESignRepo(androidContext(), get(), get(), get(), get()) }
    // Two VerificationService implementations, told apart by a type qualifier
    single<VerificationService>(qualifier<VerificationServiceImpl>()) { VerificationServiceImpl(get(), get()) }
    // A plain get<VerificationService>() matches neither definition, so callers must pass the
    // matching qualifier.
    single<VerificationService>(qualifier<ElneTixRepo>()) { ElneTixRepo(get(), get()) }
    single<VerificationService>(qualifier<SelfieVideoRepo>()) { SelfieVideoRepo(get(), get()) }
    single { VerificationIdHolder() }
    single { DataPrefetchRepo(get(), get()) }
    single { SelfieRepo(get(), get()) }
    single { DocumentList() }
    single { VerificationRepository(get(), get(), get()) }
    single { SessionRepo() }
}

/**
 * Each call returns the same Module instance.
 */
fun getModule(): Module = module
