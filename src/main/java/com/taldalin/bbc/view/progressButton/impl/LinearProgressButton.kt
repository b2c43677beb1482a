/*
 * Extends MorphingButton with a progress mode. morphToProgress reshapes the button with an empty
 * text, and after that setProgress changes both the filled width and the percentage text. Any
 * other morph call leaves progress mode, and the fill then stops being drawn.
 */
package com.taldalin.bbc.view.progressButton.impl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.taldalin.bbc.view.progressButton.MorphingButton

/**
 * MorphingButton that, after morphToProgress, fills from the left in the progress colour and
 * shows the percentage set through setProgress (0-100).
 */
class LinearProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : MorphingButton(context, attrs, defStyleAttr) {

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var inProgress = false
    private var progress = 0

    /**
     * Uses the same colour for the normal and pressed states, so the button shows no press
     * feedback while in progress mode.
     */
    fun morphToProgress(color: Int, progressColor: Int, radius: Int, width: Int, height: Int, duration: Int) {
        progressPaint.color = progressColor
        morph(
            Params.create()
                .duration(duration)
                .cornerRadius(radius)
                .width(width)
                .height(height)
                .color(color)
                .colorPressed(color)
                .text("")
        )
        // Set after morph, because the overridden morph clears the flag.
        inProgress = true
        setProgress(0)
    }

    fun setProgress(progress: Int) {
        // Values are clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = progress.coerceIn(0, 100)
        if (inProgress) {
            // Outside progress mode only the value is kept, and the text is left alone.
            text = "${this.progress}%"
        }
        invalidate()
    }

    fun getProgress(): Int = progress

    /**
     * Any later morph leaves progress mode.
     */
    override fun morph(params: Params) {
        inProgress = false
        super.morph(params)
    }

    override fun onDraw(canvas: Canvas) {
        if (inProgress && progress > 0) {
            // For example, a 300 px wide button at 40 percent fills 120 px, with the same corners
            // as the current shape.
            rect.set(0f, 0f, width * progress / 100f, height.toFloat())
            canvas.drawRoundRect(rect, cornerRadius(), cornerRadius(), progressPaint)
        }
        // The fill is drawn before super, so the percentage text appears on top of it.
        super.onDraw(canvas)
    }
}
