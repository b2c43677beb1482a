/*
 * Shows the signed-in user's profile (nickname, phone, email, level, avatar, WeChat), all read
 * from PrefsUtil, and lets the user edit fields, change the avatar or log out. initView wires
 * clicks once, and onResume refreshes every displayed value, so edits saved elsewhere show up on
 * return. The logout dialog is built during initView and only shown later from the logout button.
 */
package com.taldalin.bbc.activity

import android.content.Intent
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.utils.ViewUtil
import com.cytevex.pandatools.extensions.toActivity
import kotlinx.android.synthetic.main.activity_personal_xinxi.*

class PersonalXinxiActivity : BaseActivity() {

    // Assigned in logoutDialogInit, which initView calls before any click handler can reach it.
    lateinit var logoutDialog: AlertDialog
    override fun getLayoutId(): Int {
        return R.layout.activity_personal_xinxi
    }

    override fun initData() {
    }

    override fun initView() {
        logoutDialogInit()
        setOnceClick(item_nicheng) {
            // Both edit rows open the same screen, and the TYPE extra tells it which field to
            // edit.
            startActivity(Intent(this, EditXinxiActivity::class.java).putExtra(TYPE, NICKNAME))
        }
        setOnceClick(item_email) {
            startActivity(Intent(this, EditXinxiActivity::class.java).putExtra(TYPE, EMAIL))
        }
        setOnceClick(btn_logout) {
            logoutDialog.show()
            // Width is changed after show() to 70% of screen width, e.g. 756px on a 1080px-wide
            // screen.
            val lp = logoutDialog.window!!.attributes
            lp.width = (ViewUtil.screenWidth() * 0.7f).toInt()
            logoutDialog.window?.attributes = lp
        }
        setOnceClick(head_item) {
            toActivity(AlterHeadActivity::class.java)
        }
    }

    fun logoutDialogInit() {
        logoutDialog = AlertDialog.Builder(this).create()
        val logoutDialogView =
            LayoutInflater.from(this).inflate(R.layout.layout_logout_dialog, null, false)
        logoutDialog.setView(logoutDialogView)
        // Translucent window background lets the inflated layout's own shape show.
        logoutDialog.window?.setBackgroundDrawable(getDrawable(R.color.translucent))
        val tv_btn_confirm = logoutDialogView.findViewById<TextView>(R.id.tv_btn_confirm)
        val tv_btn_cancel = logoutDialogView.findViewById<TextView>(R.id.tv_btn_cancel)
        setOnceClick(tv_btn_confirm) {
            // Clears every stored preference, then opens login and finishes so Back does not
            // return to this profile.
            PrefsUtil.clearAll()
            toActivity(LoginActivity::class.java)
            finish()
            logoutDialog.dismiss()
        }
        setOnceClick(tv_btn_cancel) {
            logoutDialog.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        item_nicheng.setStatusText(PrefsUtil.getValue("username", getString(R.string.set_nickname)))

        item_phone.setStatusText(PrefsUtil.getValue("phone", ""))
        // EMAIL serves both as the preference key here and as the edit-type extra value.
        val email = PrefsUtil.getValue(EMAIL, "")
        // An empty email shows a bind prompt in blue; a stored email shows in gray.
        if (email == "") {
            item_email.setStatusText(getString(R.string.bangdingmail))
            item_email.setStatusTextColor(ContextCompat.getColor(this, R.color.blue_font))
        } else {
            item_email.setStatusText(email)
            item_email.setStatusTextColor(ContextCompat.getColor(this, R.color.gray_font))
        }
        // The raw level is shown first; codes "0" to "5" are replaced by their title string, and
        // any other value keeps the raw text.
        item_user_level.setStatusText(PrefsUtil.getValue("level", ""))
        when (PrefsUtil.getValue("level")) {
            "0" -> item_user_level.setStatusText(getString(R.string.cishanzhiyuanzhe))
            "1" -> item_user_level.setStatusText(getString(R.string.yijicishandashi))
            "2" -> item_user_level.setStatusText(getString(R.string.erjicishandashi))
            "3" -> item_user_level.setStatusText(getString(R.string.sanjicishandashi))
            "4" -> item_user_level.setStatusText(getString(R.string.sijicishandashi))
            "5" -> item_user_level.setStatusText(getString(R.string.wujicishandashi))
            else -> {
            }
        }
        // The default head image covers both loading and a failed or missing URL.
        Glide.with(this).load(PrefsUtil.getValue("headerUrl"))
            .placeholder(R.mipmap.ic_default_head).error(R.mipmap.ic_default_head)
            .into(iv_head)
        // WeChat follows the email pattern: an empty value shows the WeChat prompt in blue.
        val wechatValue = PrefsUtil.getValue("wechat", "")
        item_wechat.setStatusText(
            if (wechatValue == "") getString(R.string.wechat) else PrefsUtil.getValue(
                "wechat",
                getString(R.string.wechat)
            )
        )
        item_wechat.setStatusTextColor(
            if (wechatValue == "") ContextCompat.getColor(this, R.color.blue_font) else ContextCompat.getColor(
                this,
                R.color.gray_font
            )
        )

    }

    companion object {
        private const val TYPE = "type"
        private const val NICKNAME = "nickname"
        private const val EMAIL = "email"
    }
}
