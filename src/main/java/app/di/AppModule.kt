package app.di

import app.countries.CountryRepository
import app.countries.DocumentList
import app.countries.VerificationIdHolder
import app.countries.VerificationService
import app.document.DocumentRepo
import app.document.DocumentUploadRepo
/* TEMP(contact): out of the build until the contact branch is merged into start
import app.emailverification.EmailVerificationRepositoryImpl
import app.emailverification.domain.EmailVerificationRepository
*/ // TEMP(contact) end
import app.esign.ESignRepo
import repository.LocationRuntimeRepository
import repository.LocationUploadRepository
/* TEMP(contact): out of the build until the contact branch is merged into start
import app.phoneverification2.PhoneVerificationRepo
*/ // TEMP(contact) end
/* TEMP(selfie): out of the build until the selfie branch is merged into start
import app.selfie.repo.SelfieRepo
*/ // TEMP(selfie) end
import app.translations.TranslationsRepository
/* TEMP(selfie): out of the build until the selfie branch is merged into start
import app.verificationservice.VerificationServiceImpl
import app.elnetix.ElneTixRepo
*/ // TEMP(selfie) end
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module
import prefetch.data.repo.DataPrefetchRepo

/**
 * Every definition is a single, so each instance lives as long as the Koin application. get()
 * fills constructor arguments by type.
 */
object AppModule {
private val module: Module = module {
    single { CountryRepository(androidApplication()) }
    single { TranslationsRepository(get()) }
/* TEMP(contact): out of the build until the contact branch is merged into start
    single { PhoneVerificationRepo(get(), get(), get()) }
*/ // TEMP(contact) end
    single { DocumentRepo(get(), get()) }
    single { DocumentUploadRepo(get(), get(), get(), get()) }
/* TEMP(contact): out of the build until the contact branch is merged into start
    // This is bound only to the interface, so it must be requested as EmailVerificationRepository.
    single<EmailVerificationRepository> { EmailVerificationRepositoryImpl(get(), get(), get()) }
*/ // TEMP(contact) end
    single { ESignRepo(androidApplication(), get(), get(), get(), get()) }
    single { LocationUploadRepository(get(), get(), get()) }
    single { LocationRuntimeRepository() }
/* TEMP(selfie): out of the build until the selfie branch is merged into start
    // Two VerificationService implementations, told apart by a type qualifier
    single<VerificationService>(qualifier<VerificationServiceImpl>()) { VerificationServiceImpl(get(), get()) }
    // A plain get<VerificationService>() matches neither definition, so callers must pass the
    // matching qualifier.
    single<VerificationService>(qualifier<ElneTixRepo>()) { ElneTixRepo(get(), get()) }
*/ // TEMP(selfie) end
    single { VerificationIdHolder() }
    single { DataPrefetchRepo(get(), get()) }
/* TEMP(selfie): out of the build until the selfie branch is merged into start
    single { SelfieRepo(get(), get()) }
*/ // TEMP(selfie) end
    single { DocumentList() }
}

/**
 * Each call returns the same Module instance.
 */
fun getModule(): Module = module
}
