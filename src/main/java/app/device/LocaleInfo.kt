/*
 * Derives locale details from the default Locale and TimeZone and from the network country that
 * telephony reports. Currency lookups pair the default language with that country, and the metric
 * check uses the same pair on API 28 and above.
 */
package app.device

import android.app.Application
import android.icu.util.LocaleData
import android.icu.util.ULocale
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import java.util.Currency
import java.util.Locale
import java.util.TimeZone

internal class LocaleInfo(private val application: Application) {
    /**
     * Null when the service cannot be obtained; the country and currency getters then return null.
     */
    private val telephonyManager: TelephonyManager? by lazy {
        ContextCompat.getSystemService(application, TelephonyManager::class.java)
    }

    fun getNetworkCountryIso(): String? = telephonyManager?.networkCountryIso

    /**
     * The inner return leaves the method with null when no country is known; Currency throwing for
     * an unsupported country also ends in null.
     */
    fun getCurrencyCode(): String? = runCatching {
        val country = getNetworkCountryIso() ?: return null
        Currency.getInstance(Locale(getLanguage(), country)).currencyCode
    }.getOrNull()

    fun getCurrencySymbol(): String? = runCatching {
        val country = getNetworkCountryIso() ?: return null
        Currency.getInstance(Locale(getLanguage(), country)).symbol
    }.getOrNull()

    fun getLanguage(): String = Locale.getDefault().language

    fun getTimeZoneId(): String = TimeZone.getDefault().id

    fun getTimeZoneName(): String = TimeZone.getDefault().displayName

    /**
     * Null below API 28; otherwise true only when the measurement system is SI.
     */
    fun usesMetricSystem(): Boolean? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) LocaleData.getMeasurementSystem(
            ULocale(getLanguage(), getNetworkCountryIso())
        ) == LocaleData.MeasurementSystem.SI
        else null
}
