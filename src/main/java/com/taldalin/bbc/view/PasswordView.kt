/*
 * Extends an EditText that keeps the real input, at most six digits, and draws it itself as a row
 * of boxes. A dot is drawn for each digit already typed. A TextWatcher passes each edit to the
 * listener and redraws. The IME action and the hardware Enter key both report the current digits
 * together with whether all six are there.
 */
package com.taldalin.bbc.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText

/**
 * Six-digit password entry drawn as six boxes with a dot for each digit typed; the listener hears
 * every change, the completed six digits and the enter key.
 */
class PasswordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Callbacks go to the single listener set through setPasswordListener. A null listener
     * silences them all.
     */
    interface PasswordListener {
        fun passwordChange(changeText: String?)
        fun passwordComplete(password: String?)
        fun keyEnterPress(password: String?, isComplete: Boolean)
    }

    private val passwordLength = 6
    private val density = resources.displayMetrics.density
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The box stroke is one dp wide.
        strokeWidth = density
        color = Color.parseColor("#B1B1B1")
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#333333") }
    private val box = RectF()
    private var listener: PasswordListener? = null

    /** The digits entered so far. */
    val password: String
        get() = text?.toString() ?: ""

    init {
        // Asks for a numeric keyboard whose digits are shown masked.
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        imeOptions = EditorInfo.IME_ACTION_DONE
        // The filter caps the text at six characters, so passwordComplete fires when the length
        // reaches exactly six.
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(passwordLength))
        isCursorVisible = false
        isLongClickable = false
        isFocusableInTouchMode = true
        background = null
        // The digits themselves are painted transparent. onDraw never calls super, so only the
        // boxes and dots are visible.
        setTextColor(Color.TRANSPARENT)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit. Deleting the sixth digit and typing it again fires
            // passwordComplete a second time.
            override fun afterTextChanged(s: Editable?) {
                val current = s?.toString() ?: ""
                listener?.passwordChange(current)
                if (current.length == passwordLength) {
                    listener?.passwordComplete(current)
                }
                // Redraws so the number of dots follows the text length.
                invalidate()
            }
        })
        // Handles the IME Done action and consumes it.
        setOnEditorActionListener { _, _, _ ->
            listener?.keyEnterPress(password, password.length == passwordLength)
            true
        }
    }

    fun setPasswordListener(listener: PasswordListener?) {
        this.listener = listener
    }

    /**
     * A hardware Enter key reports the same way as the IME action and is consumed. Other keys go
     * to the EditText.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            listener?.keyEnterPress(password, password.length == passwordLength)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDraw(canvas: Canvas) {
        // Insetting by half the stroke keeps the lines from being clipped at the edges.
        val half = density / 2
        // For example, a 360 px width with no padding gives six boxes of 60 px each.
        val boxWidth = (width - paddingLeft - paddingRight).toFloat() / passwordLength
        val top = paddingTop + half
        val bottom = height - paddingBottom - half
        // For example, 60 px wide boxes that are 48 px tall give a dot radius of 8 px.
        val radius = minOf(boxWidth, bottom - top) / 6
        for (i in 0 until passwordLength) {
            val left = paddingLeft + i * boxWidth
            box.set(left + half, top, left + boxWidth - half, bottom)
            canvas.drawRect(box, boxPaint)
            if (i < password.length) {
                canvas.drawCircle(box.centerX(), box.centerY(), radius, dotPaint)
            }
        }
    }
}
