/*
 * Groups Android API level checks so callers can guard calls by SDK level.
 */
package util

import android.os.Build

object VersionCheck {
    object Sdk {
        /** ConnectivityManager.getActiveNetwork exists from API 23. */
        fun supportsActiveNetwork(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }
}
