package com.taldalin.bbc.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Grid layout manager for a RecyclerView inside a scroll view: with wrap_content height the grid
 * measures and lays out all its rows (GridLayoutManager's auto-measure), and the outer view scrolls.
 */
class FullyGridLayoutManager(
    context: Context,
    spanCount: Int,
    orientation: Int,
    reverseLayout: Boolean
) : GridLayoutManager(context, spanCount, orientation, reverseLayout)
