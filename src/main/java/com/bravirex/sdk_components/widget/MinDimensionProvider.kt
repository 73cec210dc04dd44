package com.bravirex.sdk_components.widget

import kotlin.jvm.internal.Lambda

private class MinDimensionProvider(
    private val view: RoundVideoView
) : Lambda<Float>(0), Function0<Float> {
    /**
     * Smaller of the two centre coordinates, read fresh on every call.
     */
    override fun invoke() = minOf(view.readCenterX(), view.readCenterY())
}
