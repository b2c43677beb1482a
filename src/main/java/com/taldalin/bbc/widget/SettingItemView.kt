package com.taldalin.bbc.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.taldalin.bbc.R

/**
 * One row of the personal-info and settings screens: title on the left, status text and an
 * arrow on the right. Title, first status and arrow come from the sivTitle, sivStatus and
 * sivArrow attributes.
 */
class SettingItemView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(ctx, attrs, defStyleAttr) {

    private val tvTitle: TextView
    private val tvStatus: TextView
    private val tvArrow: TextView

    init {
        // The layout is inflated into this view, so its children sit directly in this
        // RelativeLayout.
        LayoutInflater.from(ctx).inflate(R.layout.view_setting_item, this)
        tvTitle = findViewById(R.id.tv_siv_title)
        tvStatus = findViewById(R.id.tv_siv_status)
        tvArrow = findViewById(R.id.tv_siv_arrow)

        val array = ctx.obtainStyledAttributes(attrs, R.styleable.SettingItemViewAttrs)
        // Without sivTitle or sivStatus, getString returns null and the layout's own text stays.
        array.getString(R.styleable.SettingItemViewAttrs_sivTitle)?.let { tvTitle.text = it }
        array.getString(R.styleable.SettingItemViewAttrs_sivStatus)?.let { tvStatus.text = it }
        // The arrow shows unless sivArrow is false; GONE means it takes no space.
        tvArrow.visibility =
            if (array.getBoolean(R.styleable.SettingItemViewAttrs_sivArrow, true)) View.VISIBLE else View.GONE
        // The array must not be read after recycle.
        array.recycle()
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setStatusText(text: String?) {
        tvStatus.text = text
    }

    fun setStatusTextColor(color: Int) {
        tvStatus.setTextColor(color)
    }
}
