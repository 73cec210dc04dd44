package com.melvinia.beacon.internal.presentation.ui.chat

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging.Logger

/**
 * A component class that is responsible for keeping track of
 * when the [ChatActivity] is in the foreground or not.
 *
 * The lifecycle observation must be registered via [observeLifecycle].
 *
 * Once the lifecycle is observed, [isForeground] will update to respond
 * to Android lifecycle changes.
 */
internal class ChatActivityForegroundStatusMonitor : DefaultLifecycleObserver {

    /**
     * Keeps track on the foreground status.
     * True if the [ChatActivity] is currently in foreground, false otherwise
     */
    fun isForeground(): Boolean = foreground

    /**
     * Until this is called no callbacks arrive, so isForeground() keeps returning false.
     */
    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * Uses resume and pause, not start and stop, so a visible but paused activity counts as
     * background.
     */
    override fun onResume(owner: LifecycleOwner) {
        foreground = true
        Logger.log("ChatActivity in foreground")
    }

    override fun onPause(owner: LifecycleOwner) {
        foreground = false
        Logger.log("ChatActivity in background")
    }

    /**
     * False before the first onResume.
     */
    private var foreground = false
}
