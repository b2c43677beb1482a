/*
 * Shows short toasts, opens activities by class and shows a CommonDialog from an Activity,
 * Application, Fragment or plain Context. Fragment versions work through the fragment's host
 * activity. The toast helpers accept either literal text or a string resource id, which is
 * resolved with getString before display. The two-argument functions do the same work for callers
 * that hold only a Context.
 */
package com.cytevex.pandatools.extensions

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.taldalin.bbc.dialog.CommonDialog

/**
 * 描述: context相关的拓展函数
 */

/***
 *拓展函数（toast）：Activity
 */
fun Activity.toast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
fun Activity.toast(textId: Int) {
    Toast.makeText(this, getString(textId), Toast.LENGTH_SHORT).show()
}

/**
 * 拓展函数（toast）：Application
 */
fun Application.toast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
fun Application.toast(textId: Int) {
    Toast.makeText(this, getString(textId), Toast.LENGTH_SHORT).show()
}

/**
 * 拓展函数(toast)：Fragment
 */
fun Fragment.toast(text: String) {
    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
}
fun Fragment.toast(textId: Int) {
    Toast.makeText(activity, getString(textId), Toast.LENGTH_SHORT).show()
}

/**
 * 拓展函数：Activity
 */
fun <T> Activity.toActivity(clazz: Class<T>) {
    startActivity(Intent(this, clazz))
}

/**
 * 拓展函数：Fragment
 */
fun <T> Fragment.toActivity(clazz: Class<T>) {
    startActivity(Intent(activity, clazz))
}
/**
 * 拓展函数：Context
 */
fun <T> Context.toActivity(clazz: Class<T>) {
    startActivity(Intent(this, clazz))
}

/**
 * 两参数形式：toast(context, text) / toast(context, textId) / toActivity(context, clazz)
 */
fun toast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
fun toast(context: Context, textId: Int) {
    Toast.makeText(context, context.getString(textId), Toast.LENGTH_SHORT).show()
}
/**
 * Context.toActivity(clazz) already compiles to a static toActivity(Context, Class) in this file's
 * class, so this function needs another JVM name to avoid a signature clash; Java callers see it
 * as toActivityFrom.
 */
@JvmName("toActivityFrom")
fun <T> toActivity(context: Context, clazz: Class<T>) {
    context.startActivity(Intent(context, clazz))
}


/**
 * 拓展函数 :Activity,展示通用dialog
 */
fun Activity.showCommonDialog(title: String, icon: Int, content: String?, btnDefault: String, listener: View.OnClickListener) {
    // The dialog is shown first and then filled in through the chained setters, so title, icon,
    // text, button label and listener are applied to an already showing dialog.
    CommonDialog(this).apply {
        this.show()
        this.setTitleText(title)
                .setTitleIcon(icon)
                .setContentText(content)
                .setDefaultBtnText(btnDefault)
                .setDefaultBtnClickListener(listener)
    }


}

/**
 * 拓展函数 :Fragment,展示通用dialog
 */
fun Fragment.showCommonDialog(title: String, icon: Int, content: String?, btnDefault: String, listener: View.OnClickListener) {
    // When the fragment has no host activity, nothing is created or shown.
    activity?.let {
        CommonDialog(it).apply {
            this.show()
            this.setTitleText(title)
                    .setTitleIcon(icon)
                    .setContentText(content)
                    .setDefaultBtnText(btnDefault)
                    .setDefaultBtnClickListener(listener)
        }
    }

}
