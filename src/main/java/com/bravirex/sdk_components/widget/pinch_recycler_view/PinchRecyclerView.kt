/*
 * Lets a RecyclerView's content be zoomed by pinching, between 1x and 3x, and panned by dragging
 * while zoomed. Touch events go both to the normal scroll handling and to a ScaleGestureDetector.
 * Its listener updates scaleFactor and the pan limits from the size recorded in onMeasure.
 * onTouchEvent adds drag deltas to translateX and translateY and clamps them between those limits
 * and zero. dispatchDraw then shifts and scales the canvas before drawing the children.
 */
package com.bravirex.sdk_components.widget.pinch_recycler_view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.recyclerview.widget.RecyclerView

internal class PinchRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var scaleFactor = 1f
    private var viewWidth = 0f
    private var viewHeight = 0f
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var translateX = 0f
    private var translateY = 0f
    private var minTranslateX = 0f
    private var minTranslateY = 0f

    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    /**
     * Created on the first touch event; the inner listener writes straight into this view's zoom
     * and limit fields.
     */
    private val scaleDetector by lazy { ScaleGestureDetector(getContext(), ScaleListener()) }

    @SuppressLint("ClickableViewAccessibility")
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // If the superclass throws IllegalArgumentException, the error is logged and the event is
        // not intercepted, so touch handling carries on.
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The raw spec sizes are stored before measuring, for the scale listener to derive pan
        // limits from; they stay zero until the first measure pass.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        viewHeight = MeasureSpec.getSize(heightMeasureSpec).toFloat()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Normal RecyclerView scrolling still gets every event, but its result is ignored;
        // returning true keeps the rest of the gesture coming here.
        super.onTouchEvent(ev)

        val action = ev.action
        val actionMasked = action and MotionEvent.ACTION_MASK
        scaleDetector.onTouchEvent(ev)
        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = ev.x
                lastTouchY = ev.y
                activePointerId = ev.getPointerId(0)
            }

            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val x = ev.getX(pointerIndex)
                val y = ev.getY(pointerIndex)
                val dx = x - lastTouchX
                val dy = y - lastTouchY
                translateX += dx
                translateY += dy
                // The offsets stay within [minTranslate, 0]. For example, a width of 500 at scale
                // 2 gives minTranslateX = -500, so translateX is clamped between -500 and 0 and
                // the scaled content keeps covering the view.
                if (translateX > 0f) {
                    translateX = 0f
                } else if (translateX < minTranslateX) {
                    translateX = minTranslateX
                }
                if (translateY > 0f) {
                    translateY = 0f
                } else if (translateY < minTranslateY) {
                    translateY = minTranslateY
                }

                // Storing the new position makes the next move add only its own delta, not the
                // total distance since the touch began.
                lastTouchX = x
                lastTouchY = y

                invalidate()
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                activePointerId = MotionEvent.INVALID_POINTER_ID
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, tracking passes to the other pointer, and
                    // lastTouch is reset to its position so the pan does not jump.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    lastTouchX = ev.getX(newPointerIndex)
                    lastTouchY = ev.getY(newPointerIndex)
                    activePointerId = ev.getPointerId(newPointerIndex)
                }
            }
        }
        return true
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        // Once the zoom is back at 1x, any leftover pan is dropped, so the content returns to its
        // normal place.
        if (scaleFactor == 1f) {
            translateX = 0f
            translateY = 0f
        }
        // Translating before scaling keeps the offset in screen pixels, while the children are
        // scaled about the top-left corner.
        canvas.translate(translateX, translateY)

        canvas.scale(scaleFactor, scaleFactor)

        super.dispatchDraw(canvas)

        canvas.restore()

        // ReDraw for the pinch
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.translate(translateX, translateY)
        canvas.scale(scaleFactor, scaleFactor)
        canvas.restore()
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            // The gesture's step factor is multiplied in and the result clamped to [1, 3]; for
            // example, 2.5 × 1.5 = 3.75 becomes 3.
            scaleFactor *= scaleGestureDetector.scaleFactor
            scaleFactor = maxOf(1f, minOf(scaleFactor, 3f))
            // At scale s the content is viewWidth·s wide, so it can move left by at most
            // viewWidth·(s−1); at s = 1 the limit is 0 and no pan is possible.
            minTranslateX = viewWidth - viewWidth * scaleFactor
            minTranslateY = viewHeight - viewHeight * scaleFactor
            invalidate()
            return true
        }
    }

    companion object
}
