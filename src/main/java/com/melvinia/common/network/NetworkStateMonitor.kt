/*
 * Tracks whether the device has internet access and publishes each change into a caller-supplied
 * MutableStateFlow of NetworkState. observe must run first: it fills the lateinit fields and only
 * then adds the monitor as a lifecycle observer, so no callback can run before they are set. Each
 * start reads the current connectivity and registers the monitor as a network callback, and each
 * stop unregisters it. In between, onAvailable, onLost and onUnavailable feed the same update
 * path. Every reported value is forced to false while ACCESS_NETWORK_STATE is not granted.
 */
package com.melvinia.common.network

import android.Manifest
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import app.network.NetworkState

import permissions.PermissionChecker

import kotlinx.coroutines.flow.MutableStateFlow

import logging.Logger
import util.VersionCheck

class NetworkStateMonitor : DefaultLifecycleObserver,
    ConnectivityManager.NetworkCallback() {

    private lateinit var lifecycleOwner: LifecycleOwner
    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var permissionChecker: PermissionChecker
    private lateinit var connectionState: MutableStateFlow<NetworkState>
    private lateinit var networkRequest: NetworkRequest

    /**
     * Starts false, so a disconnected first reading emits nothing and the flow keeps whatever
     * value it already held.
     */
    private var lastConnected: Boolean = false

    /**
     * Hands the monitor what it reads and starts observing [lifecycleOwner]; callbacks are
     * registered from its next start.
     */
    fun observe(
        lifecycleOwner: LifecycleOwner,
        connectivityManager: ConnectivityManager,
        permissionChecker: PermissionChecker,
        connectionState: MutableStateFlow<NetworkState>,
        networkRequest: NetworkRequest
    ) {
        this.lifecycleOwner = lifecycleOwner
        this.connectivityManager = connectivityManager
        this.permissionChecker = permissionChecker
        this.connectionState = connectionState
        this.networkRequest = networkRequest
        lifecycleOwner.lifecycle.addObserver(this)
    }

    private fun hasNetworkStatePermission(): Boolean {
        val hasPermission =
            permissionChecker.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        if (!hasPermission) {
            Logger.warn("Request permission \"ACCESS_NETWORK_STATE\" to access connectivity status!")
        }
        return hasPermission
    }

    /**
     * Returns false when the permission is missing, when the active network has no capabilities,
     * or when no networks are listed.
     */
    private fun hasActiveConnection(): Boolean {
        val hasPermission = hasNetworkStatePermission()
        if (hasPermission) {
            if (VersionCheck.Sdk.supportsActiveNetwork()) {
                val network = connectivityManager.activeNetwork
                val capabilities: NetworkCapabilities? =
                    connectivityManager.getNetworkCapabilities(network)
                if (capabilities != null) {
                    // Only the INTERNET capability is checked, not whether the connection was
                    // validated.
                    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
            } else {
                // Fallback for platforms without an active network: any connected network counts
                val networkList = connectivityManager.allNetworks.map {
                    connectivityManager.getNetworkInfo(it)
                }

                if (networkList.isNotEmpty()) {
                    return networkList.any { it != null && it.isConnected }
                }
            }
        }
        return false
    }

    private fun logConnectionState(isConnected: Boolean) {
        val message =
            if (isConnected) "User has internet connection" else "User is not connected to the internet!"
        Logger.info(message)
    }

    private fun updateConnectionState(value: Boolean) {
        // Emits only on a change: from false, a true value publishes NetworkState(true) and logs
        // once, and a second true does nothing.
        if (lastConnected != value) {
            connectionState.value = NetworkState(value)
            logConnectionState(value)
        }
        lastConnected = value
    }

    private fun updateConnection(isConnected: Boolean) {
        val hasPermission = hasNetworkStatePermission()
        // Without the permission, even onAvailable reports disconnected.
        updateConnectionState(hasPermission && isConnected)
    }

    override fun onAvailable(network: Network) {
        updateConnection(true)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Only the lifecycle observer is removed here, because the network callback was already
        // unregistered in onStop.
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    /**
     * A lost network reports disconnected only when no other network still carries internet.
     */
    override fun onLost(network: Network) {
        updateConnection(hasActiveConnection())
    }

    override fun onStop(owner: LifecycleOwner) {
        try {
            // Any exception is ignored, such as the one raised when the callback is not currently
            // registered.
            connectivityManager.unregisterNetworkCallback(this)
        } catch (e: Exception) {
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        // The current state is published before registering, so the flow is correct even if no
        // callback fires.
        updateConnectionState(hasActiveConnection())
        connectivityManager.registerNetworkCallback(networkRequest, this)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onUnavailable() {
        updateConnection(false)
    }
}
