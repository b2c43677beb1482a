/*
 * A loading dialog that the user cannot cancel, stretched to the screen width each time it is
 * shown. Back still closes it, through the onKeyDown override.
 */
package com.taldalin.bbc.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager

import com.taldalin.bbc.R
import com.taldalin.bbc.utils.ViewUtil

class LoadingDialog : Dialog {

    constructor(ctx: Context) : this(ctx, R.style.LoadingDialog)

    constructor(ctx: Context, theme: Int) : super(ctx, theme)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutInflater.inflate(R.layout.app_view_loading, null))
        setCancelable(false)
    }

    override fun show() {
        super.show()
        // The width is set after super.show(), each time the dialog is shown.
        val attributes: WindowManager.LayoutParams = window!!.attributes
        attributes.width = ViewUtil.screenWidth()
        window!!.attributes = attributes
    }

    /**
     * 监控返回按键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The dialog is not cancelable, so Back would not close it; this dismisses it instead.
        // Because it is dismissed rather than cancelled, dismiss listeners run but cancel
        // listeners do not.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控返回键
            dismiss()
        }
        return super.onKeyDown(keyCode, event)
    }
}
