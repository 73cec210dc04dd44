/*
 * Starts location delivery to a callback and stops it.
 */
package app.location

interface LocationService {
    fun start(callback: LocationCallback)
    fun stop()
}
