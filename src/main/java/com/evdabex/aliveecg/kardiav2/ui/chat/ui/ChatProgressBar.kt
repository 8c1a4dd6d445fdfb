/*
 * Draws a centered row of dots that pulse one after another as a loading indicator. setupDots, run
 * from init, builds the dots and one scale animator per dot. It then builds a repeating cycle
 * animator whose integer value steps through the dot indices and starts each dot's pulse in turn.
 * Visibility changes and window attach or detach start and stop that cycle, and pulseOnAttach
 * carries the running state across a detach.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import app.attrs.DrawableIds
/**
 * Progress bar that uses 3 sequentially pulsing dots.
 */
class ChatProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    FrameLayout(
        context, attrs
    ) {

    private lateinit var dotProgressBar: LinearLayout

    /**
     * Background drawable given to each dot view.
     */
    private var dotBackgroundRes: Int = DrawableIds.progressDot

    // dot margin on every side
    private var dotMarginPx: Int = dpToPx(4F, context)

    // dot radius, each dot is twice as wide
    private var dotRadiusPx: Int = dpToPx(5F, context)

    private var cycleAnimator: ValueAnimator? = null

    // whether the cycle was running when the view left the window
    private var pulseOnAttach: Boolean = false

    // number of dots to chain pulse in
    private var dotCount: Int = 3
    private val dotAnimators: MutableList<Animator> = mutableListOf()

    private var cycleDurationMs: Long = 1000L
    private var minScale: Float = 0.5f
    private var maxScale: Float = 1.0f

    /**
     * Animates from minScale to maxScale and back, writing the value to the dot's scaleX and
     * scaleY. A new animator is built for each dot unless cachedDotAnimator is set.
     */
    private fun createDotAnimator(dot: View): Animator = (this.cachedDotAnimator ?: ValueAnimator.ofFloat(
        minScale, maxScale
    )
            .apply {
                addUpdateListener {
                    dot.scaleX = it.animatedValue as Float
                    dot.scaleY = it.animatedValue as Float
                }
                // each dot is animating for 1/3 of the cycle.
                duration = (cycleDurationMs / dotCount)
                // goes up, then back down
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                interpolator = LinearInterpolator()
            })

    private fun setupDots() {

        // Clipping is turned off so scaled dots and their margins are not cut at the bounds.
        this.clipChildren = false
        this.clipToPadding = false

        // LL for chained 3 dots
        dotProgressBar = LinearLayout(context).apply {
            layoutParams =
                LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply {
                        // Centers the dot row within this FrameLayout.
                        gravity = Gravity.CENTER
                    }
            // allows us to draw outside the view
            this.clipChildren = false
            this.clipToPadding = false
        }

        addView(dotProgressBar)

        dotAnimators.clear()
        repeat(dotCount) {
            val dot = View(context).apply {
                this.layoutParams =
                    LayoutParams(dotRadiusPx * 2, dotRadiusPx * 2).apply {
                        setMargins(dotMarginPx, dotMarginPx, dotMarginPx, dotMarginPx)
                    }
                // Dots start at minScale, so they rest at half size between pulses.
                scaleX = minScale
                scaleY = minScale
                setBackgroundResource(dotBackgroundRes)
            }

            dotProgressBar.addView(dot)
            val dotAnimator = createDotAnimator(dot)
            dotAnimators.add(dotAnimator)
        }
        // Cancels any earlier cycle before it is replaced.
        cycleAnimator?.cancel()
        // steps through the dot indices once per cycle
        cycleAnimator = ValueAnimator.ofInt(0, dotCount).apply {
            addUpdateListener {
                // the last value equals dotCount and has no dot of its own
                if (it.animatedValue != dotCount && !dotAnimators[it.animatedValue as Int].isRunning) {
                    dotAnimators[it.animatedValue as Int].start()
                }
            }
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            duration = (cycleDurationMs)
            interpolator = LinearInterpolator()
        }
    }

    fun startPulse() {
        cycleAnimator?.start()
    }

    fun stopPulse() {
        cycleAnimator?.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes only if the cycle was running at detach time and the view is still visible.
        if (pulseOnAttach && visibility == View.VISIBLE) startPulse()
    }

    override fun onDetachedFromWindow() {
        // Read before stopPulse, because cancel clears isStarted.
        pulseOnAttach = cycleAnimator?.isStarted == true
        stopPulse()
        super.onDetachedFromWindow()
    }

    override fun setVisibility(visibility: Int) {
        // cycleAnimator is reached through ?., so visibility changes before setupDots do nothing
        // to the animation.
        if (visibility == View.VISIBLE) startPulse() else stopPulse()
        super.setVisibility(visibility)
    }

    companion object {
        /** Converts dp to px. */
        fun dpToPx(dp: Float, context: Context): Int =
            (dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
    }

    private var cachedDotAnimator: ValueAnimator? = null

    /**
     * Runs after the property initializers above it, so sizes, dotCount and durations are already
     * set when the dots are built.
     */
    init {
        setupDots()
    }
}
