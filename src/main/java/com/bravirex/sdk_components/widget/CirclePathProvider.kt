/*
 * Builds a fresh clockwise circular Path from the view's center and radius each time it is
 * invoked.
 */
package com.bravirex.sdk_components.widget

import android.graphics.Path
import kotlin.jvm.internal.Lambda

private class CirclePathProvider(
    private val view: RoundVideoView
) : Lambda<Path>(0), Function0<Path> {
    override fun invoke() = Path().apply {
        addCircle(view.readCenterX(), view.readCenterY(), view.readRadius(), Path.Direction.CW)
    }
}
