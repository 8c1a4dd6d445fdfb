/*
 * Keeps vertical scrolling but does not take a drag from its children when the move since the last
 * event is mostly sideways, so they can handle horizontal gestures. The last DOWN or MOVE position
 * is stored and compared on each MOVE, and interception can be switched off entirely.
 */
package com.evdabex.aliveecg

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView
import kotlin.math.abs

/**
 * A NestedScrollView that does not intercept horizontal drag events
 */
class SmoothNestedScrollView(
    context: Context, attrs: AttributeSet
) : NestedScrollView(context, attrs) {

    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var scrollEnabled = true

    /**
     * Compares against the previous DOWN or MOVE position. Equal movement on both axes counts as vertical.
     */
    private fun isHorizontalScroll(ev: MotionEvent): Boolean {
        val diffX = ev.x - lastTouchX
        val diffY = ev.y - lastTouchY
        return abs(diffX) > abs(diffY)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When disabled, touches are never intercepted, so children receive them.
        if (!scrollEnabled) return false
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = ev.x
                lastTouchY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Checked before the position is updated. For example, a move of 5 px in x and 3
                // px in y is horizontal.
                val horizontal = isHorizontalScroll(ev)
                lastTouchX = ev.x
                lastTouchY = ev.y
                // Only this move is left to the child, and the next MOVE is checked again.
                if (horizontal) return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }
}
