/*
 * Builds a new styled TextView for each position the tag cloud asks for, with its text from the
 * list; no view is reused between calls.
 */
package com.taldalin.bbc.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tagcloud.TagsAdapter

/**
 * Shows each collectable income of the profit screen as one tag of the tag cloud.
 */
class TagCloudViewAdapter(private val list: List<String>) : TagsAdapter() {

    override fun getCount(): Int = list.size

    override fun getView(context: Context, position: Int, parent: ViewGroup): View {
        // Sizes are in dp scaled by density: at density 2.0 the padding is 16 px sideways and 8 px
        // vertically, and the corners are 24 px.
        val density = context.resources.displayMetrics.density
        return TextView(context).apply {
            text = list[position]
            textSize = 13f
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#B26A00"))
            val padding = (8 * density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#FFF3D6"))
                cornerRadius = 12 * density
            }
        }
    }
}
