/*
 * Adapts Android's LocationManager to LocationService: start picks the best enabled provider for
 * coarse accuracy, reports LocationUnavailableException when there is none, and otherwise delivers
 * the cached last fix at once before subscribing to updates. Each fix is stamped with the device
 * name, the OS version and the time it arrived, then passed to a callback that is held only
 * weakly. stop unsubscribes this listener and drops both the manager and the callback.
 */
package app.location

import android.app.Application
import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import app.location.data.fromLocation
import app.media.PermissionUtils
import java.lang.ref.WeakReference

internal class AndroidLocationService(private val context: Application) : LocationService, LocationListener {

    /**
     * Held weakly so this service does not keep the caller alive; once the callback is collected,
     * fixes and errors are silently dropped.
     */
    private var callbackRef: WeakReference<LocationCallback>? = null
    private var locationManager: LocationManager? = null

    override fun start(callback: LocationCallback) {
        requestLocation(callback)
    }

    override fun stop() {
        locationManager?.removeUpdates(this)
        releaseCallback()
    }

    private fun releaseCallback() {
        locationManager = null
        callbackRef?.clear()
    }

    private fun requestLocation(callback: LocationCallback) {
        callbackRef = WeakReference(callback)
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria().apply {
            accuracy = Criteria.ACCURACY_COARSE
        }
        // With enabledOnly set to true, getBestProvider returns null when no enabled provider
        // fits, for example when location is switched off.
        val bestProvider = locationManager?.getBestProvider(criteria, true)
        if (bestProvider == null) {
            callbackRef?.get()?.onError(LocationUnavailableException())
        } else {
            // Deliver the cached fix right away before waiting for updates
            locationManager?.getLastKnownLocation(bestProvider)?.also {
                onLocationChanged(it)
            }
            // Updates arrive at most about every 1000 ms, after a movement of 0.1 m or more, on
            // this listener.
            locationManager?.requestLocationUpdates(bestProvider, 1000L, 0.1f, this)
        }
    }

    override fun onLocationChanged(location: Location) {
        // Records when the fix reached this listener, not the fix's own time.
        val timestamp = System.currentTimeMillis()
        callbackRef?.get()?.let { callback ->
            val deviceName = PermissionUtils.getDeviceName()
            val osVersion = PermissionUtils.getOsVersionName()
            callback.onLocationReceived(
                locationData = location.fromLocation(
                    deviceName = deviceName,
                    osVersion = osVersion,
                    locationUpdateTime = timestamp,
                )
            )
        }
    }

    override fun onProviderDisabled(provider: String) {
        callbackRef?.get()?.onError(exception = LocationUnavailableException())
    }
}
