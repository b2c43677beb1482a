/*
 * Settings screen with rows for the login password, real-name verification and the exchange
 * password, plus the app version and a logout action. initView builds the logout dialog and wires
 * the rows. Labels come from two stored preferences: "convertPassword" picks the set or change
 * title, and "idAuthStatus" controls the verification row. onResume reads both again, so changes
 * made in the opened screens show on return.
 */
package com.taldalin.bbc.activity

import android.content.Intent
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.taldalin.bbc.AppManager
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.utils.VersionUtils
import com.taldalin.bbc.utils.ViewUtil
import com.cytevex.pandatools.extensions.toActivity

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity: BaseActivity() {

    override fun initView() {

        //退出登录dialog
        logoutDialogInit()

        // logoutDialog is created by logoutDialogInit above, before this listener can fire. The
        // width is applied after show(), at 70% of the screen; for example, 1080 px gives 756.
        btn_logout.setOnceClick {

            logoutDialog.show()
            val lp = logoutDialog.window!!.attributes
            lp.width = (ViewUtil.screenWidth() * 0.7f).toInt() //设置宽度
            logoutDialog.window?.attributes = lp
        }

        //修改登录密码
        item_xiugai_login_password.setOnceClick {
            startActivity(Intent(this, XiugaiLoginPasswordActivity::class.java))

        }
        //实名认证
        item_shimingrenzheng.setOnceClick {

            // A missing key defaults to true, so with nothing stored this row opens nothing.
            if (!PrefsUtil.getValue("idAuthStatus",true)){
                startActivity(Intent(this, ShimingRenzhengActivity::class.java))
            }

        }

        //兑换密码设置
        item_duihuan_password.setOnceClick {

            startActivity(Intent(this,DuihuanPasswordActivity::class.java))



        }


        item_banbengengxin.setStatusText(VersionUtils.getVersion(this@SettingActivity))


    }

    override fun initData() {

        val convertPassword =
            PrefsUtil.getValue("convertPassword", "false")

        // Only the exact stored string "false", or a missing key, gives the "set" title; any other
        // value gives the "change" title.
        item_duihuan_password.setTitle( if (convertPassword=="false") getString(R.string.set_duihuan_password) else getString(R.string.xiugai_duihuan_password )   )
    }


    // Assigned in logoutDialogInit, which initView calls once.
    lateinit var logoutDialog: AlertDialog

    fun logoutDialogInit() {
        logoutDialog = AlertDialog.Builder(this@SettingActivity).create()
        val view = LayoutInflater.from(this).inflate(R.layout.layout_logout_dialog, null, false)
        logoutDialog.setView(view)
        logoutDialog.window?.setBackgroundDrawable(getDrawable(R.color.translucent))

        val tvConfirm = view.findViewById<TextView>(R.id.tv_btn_confirm)
        val tvCancel = view.findViewById<TextView>(R.id.tv_btn_cancel)

        tvConfirm.setOnceClick {

            logoutDialog.dismiss()
            // Stored preferences are cleared before the tracked activities are closed and the
            // login screen is started; finish() then ends this screen too.
            PrefsUtil.clearAll()
            AppManager.finishAllActivity()
            toActivity(LoginActivity::class.java)
            finish()
        }

        tvCancel.setOnceClick {
            logoutDialog.dismiss()
        }

    }
    override fun onResume() {
        super.onResume()
        val convertPassword =
            PrefsUtil.getValue("convertPassword", "false")

        item_duihuan_password.setTitle( if (convertPassword=="false") getString(R.string.set_duihuan_password) else getString(R.string.xiugai_duihuan_password )   )

        // Same default of true, so with no stored value the row reads as authenticated.
        if (PrefsUtil.getValue("idAuthStatus",true)){
            item_shimingrenzheng.setStatusText(  getString(R.string.authenticated)  )
        }else{
            item_shimingrenzheng.setStatusText( ""  )

        }
    }

    override fun getLayoutId(): Int = R.layout.activity_setting
}
