/*
 * Gives a Button a StateListDrawable background built from two GradientDrawables and reshapes it
 * on each morph call. morph sets the pressed look and the text at once. It then animates the
 * normal colour, corner radius and layout width and height from their last applied values toward
 * the Params values, or applies them directly when the duration is 0 or less. applyShape is the
 * only place that updates the remembered colour and radius, so each morph starts from where the
 * previous one stopped. Touches can be blocked in between.
 */
package com.taldalin.bbc.view.progressButton

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Button

/**
 * Button that changes its size, corner radius, colours and text to the given Params, animated
 * over Params.duration milliseconds (at once for 0).
 */
@SuppressLint("AppCompatCustomView")
open class MorphingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : Button(context, attrs, defStyleAttr) {

    private val normalDrawable = GradientDrawable()
    private val pressedDrawable = GradientDrawable()
    /**
     * Starts at 0, which is transparent, so the first animated morph fades in from transparent.
     */
    private var currentColor = 0
    private var currentRadius = 0f
    /**
     * Holds the running animation, so a new morph can cancel it.
     */
    private var animator: ValueAnimator? = null
    private var touchBlocked = false

    init {
        val states = StateListDrawable()
        // StateListDrawable uses the first state that matches, so the pressed state is added
        // before the empty set, which matches every state.
        states.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        states.addState(intArrayOf(), normalDrawable)
        background = states
    }

    open fun morph(params: Params) {
        // Cancelling stops the old update listener from overwriting the new shape.
        animator?.cancel()
        // The pressed colour and radius, and the text, change at once without animation.
        pressedDrawable.setColor(params.colorPressed)
        pressedDrawable.cornerRadius = params.cornerRadius.toFloat()
        text = params.text
        val fromColor = currentColor
        val fromRadius = currentRadius
        // Before the first layout the width is 0, so the animation starts from the target size and
        // does not grow from nothing.
        val fromWidth = if (width > 0) width else params.width
        val fromHeight = if (height > 0) height else params.height
        if (params.duration <= 0) {
            applyShape(params.color, params.cornerRadius.toFloat(), params.width, params.height)
            return
        }
        val evaluator = ArgbEvaluator()
        // Each frame blends the values linearly. For example, a width going from 600 to 120 is 360
        // at fraction 0.5.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = params.duration.toLong()
            addUpdateListener {
                val f = it.animatedFraction
                applyShape(
                    evaluator.evaluate(f, fromColor, params.color) as Int,
                    fromRadius + (params.cornerRadius - fromRadius) * f,
                    (fromWidth + (params.width - fromWidth) * f).toInt(),
                    (fromHeight + (params.height - fromHeight) * f).toInt()
                )
            }
            start()
        }
    }

    /**
     * Records the colour and radius as the new starting point for the next morph.
     */
    private fun applyShape(color: Int, radius: Float, w: Int, h: Int) {
        currentColor = color
        currentRadius = radius
        normalDrawable.setColor(color)
        normalDrawable.cornerRadius = radius
        // A view without layout params yet gets new ones with the given size.
        val lp = layoutParams ?: ViewGroup.LayoutParams(w, h)
        // A width or height of 0 or less leaves that dimension unchanged, so MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) cannot be set through Params.
        if (w > 0) lp.width = w
        if (h > 0) lp.height = h
        // Reassigning layoutParams triggers a new layout with the changed size.
        layoutParams = lp
    }

    /** Corner radius now drawn, in pixels. */
    protected fun cornerRadius(): Float = currentRadius

    /** Ignores touches and clicks until unblockTouch. */
    fun blockTouch() {
        touchBlocked = true
    }

    fun unblockTouch() {
        touchBlocked = false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Blocked touches are consumed, so the button shows neither a pressed state nor a click.
        return if (touchBlocked) true else super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        // A blocked programmatic click returns false without calling any listener.
        return if (touchBlocked) false else super.performClick()
    }

    /**
     * A chained builder reached only through create(). Every field defaults to 0 or null.
     */
    class Params private constructor() {
        var duration = 0
        var cornerRadius = 0
        var width = 0
        var height = 0
        var color = 0
        var colorPressed = 0
        var text: String? = null

        fun duration(duration: Int): Params = apply { this.duration = duration }
        fun cornerRadius(cornerRadius: Int): Params = apply { this.cornerRadius = cornerRadius }
        fun width(width: Int): Params = apply { this.width = width }
        fun height(height: Int): Params = apply { this.height = height }
        fun color(color: Int): Params = apply { this.color = color }
        fun colorPressed(colorPressed: Int): Params = apply { this.colorPressed = colorPressed }
        fun text(text: String?): Params = apply { this.text = text }

        companion object {
            fun create(): Params = Params()
        }
    }
}
