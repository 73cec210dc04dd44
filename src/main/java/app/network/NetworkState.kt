/*
 * Holds whether the network is connected; false by default.
 */
package app.network

data class NetworkState(val isConnected: Boolean = false)
