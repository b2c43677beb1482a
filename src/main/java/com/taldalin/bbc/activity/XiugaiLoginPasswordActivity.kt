/*
 * Validates a password-change form and submits it to the server. On each save click the fields are
 * checked in a fixed order (old present, new present, new passes
 * StringUtils.checkRegisterPassword, confirmation present, confirmation equal to new), and the
 * first failed check shows its toast and ends the click. Only the old and new passwords are then
 * posted through changeLoginPassword. Success toasts and closes the screen, and failure toasts the
 * error message.
 */
package com.taldalin.bbc.activity

import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.utils.StringUtils
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import kotlinx.android.synthetic.main.activity_xiugai_login_password.*

class XiugaiLoginPasswordActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_xiugai_login_password
    }

    override fun initView() {

    }

    override fun initData() {
        btn_save.setOnceClick {
            if (et_old_password.text.isEmpty()){
                toast(R.string.input_old_password)
                return@setOnceClick
            }
            if (et_new_password.text.isEmpty()){
                toast( R.string.input_new_password3)
                return@setOnceClick
            }
            // The format rule is checked before the confirmation, so a new password with a bad
            // format is reported even when the confirmation field is empty.
            if (!StringUtils.checkRegisterPassword(et_new_password.text.toString())){
                toast(R.string.mima_type)
                return@setOnceClick
            }
            if (et_new_password2.text.isEmpty()){
                toast(R.string.input_new_password4)
                return@setOnceClick
            }
            // Both fields are compared as Strings, so the comparison is on content, e.g. "abc123"
            // against "abc123" passes.
            if (et_new_password2.text.toString()!=et_new_password.text.toString()){
                toast(R.string.new_password_buyizhi)
                return@setOnceClick
            }

            // The confirmation is not sent because the check above has already proved it matches
            // the new password.
            val map = mutableMapOf<String,String>()
            map["oldPassword"] =et_old_password.text.toString()
            map["newPassword"] = et_new_password.text.toString()

            RetrofitClient.getInstance().api.changeLoginPassword(map)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    toast(R.string.wancheng)
                    finish()
                },{
                    toast(it.message.toString())
                }).addTo(disposable!!)

        }
    }

}
