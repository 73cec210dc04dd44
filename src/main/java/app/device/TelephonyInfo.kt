/*
 * Reads SIM country, network operator name and phone type from the TelephonyManager obtained on
 * first use.
 */
package app.device

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager

internal class TelephonyInfo(private val application: Application) {
    private val telephonyManager: TelephonyManager by lazy {
        application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }

    /**
     * An empty string from telephony is returned as null.
     */
    fun getSimCountryCode(): String? = telephonyManager.simCountryIso.ifEmpty { null }

    fun getNetworkOperatorName(): String? = telephonyManager.networkOperatorName.ifEmpty { null }

    fun isSipPhone(): Boolean = telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_SIP
}
