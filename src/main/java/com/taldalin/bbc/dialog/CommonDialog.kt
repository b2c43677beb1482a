/*
 * A reusable alert dialog with a title, an optional icon, a body text and a single default button.
 * Its setters fill views from the layout inflated in onCreate, so they work only after show() has
 * run once; each returns the dialog so calls can be chained. A tap on the button closes the dialog
 * and then runs the stored listener.
 */
package com.taldalin.bbc.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.taldalin.bbc.R
import com.taldalin.bbc.extensions.gone
import com.taldalin.bbc.utils.ViewUtil

class CommonDialog : Dialog {
    /**
     * Read only when the default button is tapped, so it can be set before or after show(); null
     * means the tap only closes the dialog.
     */
    private var defaultListener: View.OnClickListener? = null

    /**
     * Without an explicit theme the dialog uses commonDialogStyle.
     */
    constructor(ctx: Context) : this(ctx, R.style.commonDialogStyle)
    constructor(ctx: Context, theme: Int) : super(ctx, theme)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common)

        // The dialog is dismissed before the listener runs, and the listener always receives a
        // null view rather than the button.
        findViewById<Button>(R.id.btn_default).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                defaultListener?.onClick(null)
            }
        })
    }


    fun setTitleText(title: String): CommonDialog {
        findViewById<TextView>(R.id.tv_title).text = title
        return this
    }
    fun setTitleIcon(icon:Int): CommonDialog {
        // An icon id of 0 means no icon, and the title is left unchanged.
        if(icon == 0) return  this
        val drawable = ContextCompat.getDrawable(context, icon)
        if (drawable != null) {
            // setCompoundDrawables draws a drawable at its existing bounds, so they are set to its
            // minimum size first or the icon would have no size.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_title).setCompoundDrawables(drawable, null, null, null)
        }
        return this
    }

    fun setContentText(content: String?): CommonDialog {
        // A null or empty string hides the content view instead of showing an empty line.
        if (TextUtils.isEmpty(content)) findViewById<TextView>(R.id.tv_content).gone()
        else findViewById<TextView>(R.id.tv_content).text = content
        return this
    }


    fun setDefaultBtnText(btn: String): CommonDialog {
        findViewById<Button>(R.id.btn_default).text = btn
        return this
    }

    /**
     * Unlike the other setters this one returns nothing, so it cannot end a chain.
     */
    fun setDefaultBtnClickListener(listener: View.OnClickListener?) {
        this.defaultListener = listener
    }


    override fun show() {
        super.show()
        val params = window!!.attributes
        // The window is resized after super.show(), which runs onCreate on the first call; a 1080
        // px wide screen gives a dialog 756 px wide.
        params.width = (0.7f* ViewUtil.screenWidth()).toInt()
        window!!.attributes = params
    }



}
