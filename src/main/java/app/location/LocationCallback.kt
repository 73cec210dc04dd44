/*
 * Receives LocationInfo fixes or errors from a LocationService.
 */
package app.location

import app.location.data.LocationInfo

interface LocationCallback {
    fun onLocationReceived(locationData: LocationInfo)
    fun onError(exception: Exception)
}
