package com.taldalin.bbc.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.taldalin.bbc.R

/**
 * Title bar with a back arrow on the left and a centred title. The arrow goes back from the
 * activity the bar sits in; the title comes from the yjTitle attribute or from setTitle.
 */
class YJTitleView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(ctx, attrs, defStyleAttr) {

    private val tvTitle: TextView
    private val btnBack: ImageView

    init {
        LayoutInflater.from(ctx).inflate(R.layout.view_yj_title, this)
        tvTitle = findViewById(R.id.tv_yj_title)
        btnBack = findViewById(R.id.btn_yj_back)

        val array = ctx.obtainStyledAttributes(attrs, R.styleable.YjTitleViewAttrs)
        // Without yjTitle, the layout's own title text stays.
        array.getString(R.styleable.YjTitleViewAttrs_yjTitle)?.let { tvTitle.text = it }
        array.recycle()

        // If no Activity is found in the context chain, the click does nothing.
        btnBack.setOnClickListener { findActivity(context)?.onBackPressed() }
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String) {
        tvTitle.text = title
    }

    // Views inflated in a themed context get a ContextWrapper, so the activity is looked up
    // through the wrappers.
    private fun findActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            // The loop ends at the first context that is not a ContextWrapper and then returns
            // null.
            c = c.baseContext
        }
        return null
    }
}
