/*
 * Is a TextSwitcher that acts as its own ViewFactory and shows one entry of textList at a time.
 * setTextList replaces the entries and shows the first one without animation. While scrolling is
 * on, scrollRunnable moves to the next entry every stillTime milliseconds with a slide-up
 * animation, then posts itself again. Attach and detach pause and resume that chain. Style setters
 * restyle the child TextViews once they exist.
 */
package com.taldalin.bbc.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

/**
 * Shows one line of a text list at a time; while auto scroll runs, the next line slides in from
 * below after each still time. A click reports the index of the line shown.
 */
class VerticalTextviewMessageScroll @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextSwitcher(context, attrs), ViewSwitcher.ViewFactory {

    private var textSize = 14f
    private var textPadding = 0
    private var textColor = Color.BLACK
    /**
     * Both times are in milliseconds.
     */
    private var stillTime = 3000L
    private var animTime = 500L
    private val textList = ArrayList<String?>()
    /**
     * -1 means no entry is shown, so clicks report nothing.
     */
    private var currentIndex = -1
    private var scrolling = false
    private var itemClickListener: ((Int) -> Unit)? = null

    private val scrollRunnable = object : Runnable {
        override fun run() {
            // With zero or one entry the text stays the same, but the runnable still posts itself
            // again while scrolling is on.
            if (textList.size > 1) {
                // The index wraps around. For example, with three entries index 2 is followed by
                // 0.
                currentIndex = (currentIndex + 1) % textList.size
                // TextSwitcher.setText plays the in and out animations.
                setText(textList[currentIndex])
            }
            // Reschedules only while scrolling is on, so stopAutoScroll ends the chain.
            if (scrolling) postDelayed(this, stillTime)
        }
    }

    init {
        setOnClickListener {
            // Only an index within the list is reported.
            if (currentIndex in textList.indices) itemClickListener?.invoke(currentIndex)
        }
    }

    /** Text size in sp, padding in px and colour of the lines. */
    fun setText(textSize: Float, padding: Int, textColor: Int) {
        this.textSize = textSize
        this.textPadding = padding
        this.textColor = textColor
        // The factory can be set only once. It creates the switcher's two children, so later calls
        // restyle those children instead.
        if (childCount == 0) {
            setFactory(this)
        } else {
            for (i in 0 until childCount) style(getChildAt(i) as TextView)
        }
        // Rebuilds the animations with the stored duration.
        setAnimTime(animTime)
    }

    override fun makeView(): View {
        val tv = TextView(context)
        tv.gravity = Gravity.CENTER_VERTICAL or Gravity.START
        tv.maxLines = 1
        tv.ellipsize = TextUtils.TruncateAt.END
        tv.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        style(tv)
        return tv
    }

    private fun style(tv: TextView) {
        // The size is applied in sp, so it follows the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        tv.setPadding(textPadding, textPadding, textPadding, textPadding)
        tv.setTextColor(textColor)
    }

    fun setTextStillTime(time: Long) {
        stillTime = time
    }

    fun setAnimTime(animDuration: Long) {
        animTime = animDuration
        // The incoming line slides from one view height below into place.
        val inAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
        )
        inAnim.duration = animDuration
        // The outgoing line slides up by one view height.
        val outAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f
        )
        outAnim.duration = animDuration
        inAnimation = inAnim
        outAnimation = outAnim
    }

    /** Replaces the lines and shows the first one at once. */
    fun setTextList(list: List<String?>) {
        textList.clear()
        textList.addAll(list)
        currentIndex = if (textList.isEmpty()) -1 else 0
        // A factory must exist before setCurrentText can fill a child.
        if (childCount == 0) setFactory(this)
        // setCurrentText changes the line without animation.
        setCurrentText(if (textList.isEmpty()) "" else textList[0])
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        itemClickListener = listener
    }

    fun startAutoScroll() {
        scrolling = true
        // Removing the pending callback first stops two runnable chains from running at once.
        removeCallbacks(scrollRunnable)
        postDelayed(scrollRunnable, stillTime)
    }

    fun stopAutoScroll() {
        scrolling = false
        removeCallbacks(scrollRunnable)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes scrolling after reattaching, if it was on before.
        if (scrolling) {
            removeCallbacks(scrollRunnable)
            postDelayed(scrollRunnable, stillTime)
        }
    }

    override fun onDetachedFromWindow() {
        // Pending posts are dropped on detach, but scrolling stays true so that attaching again
        // resumes.
        removeCallbacks(scrollRunnable)
        super.onDetachedFromWindow()
    }
}
