package com.taldalin.bbc.view

import android.content.Context
import android.util.AttributeSet

/**
 * The app's round image view; all drawing is done by de.hdodenhof's CircleImageView.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : de.hdodenhof.circleimageview.CircleImageView(context, attrs, defStyleAttr)
