package com.taldalin.bbc.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.taldalin.bbc.R
import com.taldalin.bbc.utils.ViewUtil

/**
 * Question dialog: shows message, and hands clicks on R.id.cancle and R.id.sure to listener,
 * which tells them apart by the view id and dismisses the dialog itself.
 */
class RemindDialog(
    ctx: Context,
    private val listener: View.OnClickListener,
    private val message: String
) : Dialog(ctx, R.style.commonDialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_remind)

        findViewById<TextView>(R.id.tv_remind_message).text = message
        // Both buttons share one listener, and nothing here dismisses the dialog.
        findViewById<TextView>(R.id.cancle).setOnClickListener(listener)
        findViewById<TextView>(R.id.sure).setOnClickListener(listener)
    }

    override fun show() {
        super.show()
        val params = window!!.attributes
        // 70% of the screen width, set after super.show(), e.g. 1080px gives 756px.
        params.width = (0.7f * ViewUtil.screenWidth()).toInt()
        window!!.attributes = params
    }
}
