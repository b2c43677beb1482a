package com.taldalin.bbc.extensions

import android.view.View
import android.widget.EditText

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Hidden, but the view keeps its layout space.
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Hidden, and the view takes no layout space.
 */
fun View.gone() {
    visibility = View.GONE
}

/** Same as view.visible(), for call sites written as visible(view). */
@JvmName("visibleView")
fun visible(view: View) = view.visible()

/** Same as view.invisible(), for call sites written as invisible(view). */
@JvmName("invisibleView")
fun invisible(view: View) = view.invisible()

/** The text typed in, as a String ("" when empty). */
fun EditText.getTextString(): String = text.toString()
