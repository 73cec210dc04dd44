/*
 * Keeps the chosen language in a field and in private preferences. applyLocale checks the field
 * first, then preferences, and wraps the base context in a copied configuration carrying that
 * locale. setLocale instead rewrites the given context's existing resources in place.
 */
package locale

import android.content.Context
import java.util.Locale

/**
 * Holds the SDK's language: the one the user or host chose, kept in the SDK's preferences, else the
 * device's. Contexts get their resources in that language through applyLocale.
 */
object LocaleManager {
    private const val PREFERENCES = "metamap_locale"
    private const val LANGUAGE = "language"

    /**
     * Shared by the whole process. It stays null until applyLanguage, setLocale or a preference
     * read inside applyLocale fills it.
     */
    private var language: String? = null

    @Suppress("DEPRECATION")
    fun getLocale(context: Context): Locale = context.resources.configuration.locale

    /**
     * Uses the device default language when nothing has been chosen or loaded yet.
     */
    fun getDefaultLanguage(): String = language ?: Locale.getDefault().language

    /**
     * Makes the language the SDK's for this process without saving it, e.g. a host's fixed
     * language; contexts made afterwards through applyLocale use it.
     */
    fun applyLanguage(language: String) {
        this.language = language
    }

    /**
     * Saves the language and switches the context's resources to it.
     */
    fun setLocale(context: Context, language: String) {
        this.language = language
        // apply writes in the background; the field set just above is what later applyLocale calls
        // see first.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(LANGUAGE, language).apply()
        val configuration = context.resources.configuration
        configuration.setLocale(Locale(language))
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }

    /**
     * A context whose resources are in the saved language; the given one when none is saved.
     */
    fun applyLocale(base: Context): Context {
        // The field wins over preferences, so after applyLanguage the saved value is never read.
        // With neither set, the base context comes back unchanged.
        val saved = language ?: base.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(LANGUAGE, null)
            ?: return base
        language = saved
        // Works on a copy, so the base context's own configuration is left as it was.
        val configuration = android.content.res.Configuration(base.resources.configuration)
        configuration.setLocale(Locale(saved))
        return base.createConfigurationContext(configuration)
    }
}
