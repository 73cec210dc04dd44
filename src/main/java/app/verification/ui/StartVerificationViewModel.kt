/*
 * Fills in display text for every web step of a verification flow and reports progress through a
 * state flow that moves from Idle to Loading to Success. Translations are written onto the step
 * objects themselves. Descriptions copy a step's translation when they are made, so they only
 * carry this text if they are created after Success.
 */
package app.verification.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import locale.LocaleManager
import app.translations.TranslationsRepository
import app.verification3.Language
import com.bravirex.sdk_components.common.models.clean.verification.VerificationFlow
import com.bravirex.sdk_components.common.models.clean.verification.WebVerificationStep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class StartVerificationViewModel (private val translationsRepo: TranslationsRepository) : ViewModel() {
    private val mutableState: MutableStateFlow<ViewState> = MutableStateFlow(ViewState.Idle)
    val state: StateFlow<ViewState> = mutableState

    fun fillMerlinStepsTranslations(verificationFlow: VerificationFlow) {
        val defaultLang = Language.ENGLISH.id
        viewModelScope.launch(Dispatchers.IO) {
            mutableState.value = ViewState.Loading
            val merlinSteps = (verificationFlow.verificationSteps.filterIsInstance<WebVerificationStep>())
            // Steps are fetched one after another inside the same coroutine.
            merlinSteps.forEach { step ->
                val gotTranslationMap  =  translationsRepo.fetchTranslationsForMerlin(step.translationURI)
                // The entry for the device's default language wins, and the English entry is the
                // fallback. When the fetched map is null, the step's translation becomes null.
                val currentLocaleTranslation = gotTranslationMap?.get(LocaleManager.getDefaultLanguage())
                step.translation = currentLocaleTranslation ?: gotTranslationMap?.get(defaultLang)
            }
            mutableState.value = ViewState.Success
        }
    }


    sealed class ViewState() {
        object Loading : ViewState()
        object Idle : ViewState()
        object Success : ViewState()
    }
}
