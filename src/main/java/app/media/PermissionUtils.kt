/*
 * Registers and interprets runtime permission requests for fragments and reads device facts: name,
 * OS codename, time, location permission and GPS state. askForLocation returns a launcher whose
 * single callback goes to onPermissionResult. That method sends each result to one of three caller
 * handlers. The other members are independent one-line helpers and extensions.
 */
package app.media

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlinx.coroutines.flow.MutableStateFlow

object PermissionUtils {
    private fun onPermissionResult(
        handleGranted: (String) -> Unit,
        permission: String,
        fragment: Fragment,
        handleDeny: (String) -> Unit,
        handleNeverAskAgain: (String) -> Unit,
        isGranted: Boolean
    ) {
        if (isGranted) handleGranted(permission)
        else {
            // The rationale check is made only after a denial. True means the user may still be
            // asked again, so handleDeny runs. False means further requests are suppressed, so
            // handleNeverAskAgain runs.
            val permissionDenied = ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), permission)
            if (permissionDenied) handleDeny(permission)
            else handleNeverAskAgain(permission)
        }
    }

    fun Fragment.askForLocation(
        permission: String,
        handleGranted: (String) -> Unit,
        handleDeny: (String) -> Unit,
        handleNeverAskAgain: (String) -> Unit
    ): ActivityResultLauncher<String> {
        // AndroidX requires this registration before the fragment reaches STARTED, so call it
        // during creation. The permission string is captured here for the callback and is not what
        // launch receives.
        return registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            onPermissionResult(
                handleGranted,
                permission,
                this,
                handleDeny,
                handleNeverAskAgain,
                it
            )
        }
    }

    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    fun getOsVersionName(): String {
        return try {
            // Scans the VERSION_CODES constants by reflection for the first one whose value equals
            // SDK_INT. Any reflection failure, or a missing match, yields "UNKNOWN".
            Build.VERSION_CODES::class.java.fields
                .firstOrNull { it.getInt(Build.VERSION_CODES::class.java) == Build.VERSION.SDK_INT }
                ?.name ?: "UNKNOWN"
        } catch (e: Exception) {
            "UNKNOWN"
        }
    }

    fun getCurrentTime(): Long = System.currentTimeMillis()

    fun Context.hasLocationPermission(): Boolean {
        // Below API 23, permissions are granted at install, so the check is skipped.
        return Build.VERSION.SDK_INT < 23 ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun LocationManager.isGpsEnabled(): Boolean {
        try {
            return isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
            return false
        }
    }

    fun Fragment.openAppSettings() {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", requireContext().packageName, null)
        }.also { startActivity(it) }
    }

    /**
     * For example, 5 becomes 5000.
     */
    fun Int.secondsToMillis(): Int = this * 1000

    fun <T> MutableStateFlow<T>.setIfChanged(newState: T) {
        // Compares with equals, so an equal but distinct object leaves the current value in place.
        if (value != newState) value = newState
    }
}
