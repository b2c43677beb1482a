/*
 * Shows one screen that either sets a new exchange password or changes an existing one, depending
 * on the stored "convertPassword" flag. Both modes validate the entered fields in a fixed order,
 * stopping at the first failure with a toast. They then send the same API request, which carries
 * the old password only in change mode. On success the flag is stored as "true" and the screen
 * closes; on error the error message is shown as a toast.
 */
package com.taldalin.bbc.activity

import android.view.View
import android.widget.EditText
import com.google.android.material.button.MaterialButton
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.widget.YJTitleView
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast

class DuihuanPasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_duihuan_password
    override fun initView() {}
    /**
     * The mode is chosen once, when data is initialised, so the save handler attached here keeps
     * this mode for the life of the screen.
     */
    override fun initData() {
        // 根据SharedPreferences中是否已经设置兑换密码，来显示不同的界面
        if (PrefsUtil.getValue("convertPassword","false") == "false") {
            // 进入设置兑换密码界面（即密码为空时）
            // 初始化标题
            findViewById<YJTitleView>(R.id.title_view).setTitle(getString(R.string.set_duihuan_password))
            // 隐藏输入旧密码的EditText
            findViewById<EditText>(R.id.et_old_password).visibility = View.GONE

            // 保存设置的新兑换密码
            setOnceClick(findViewById<MaterialButton>(R.id.btn_save)) {
                // 检查：新密码不能为空
                if (findViewById<EditText>(R.id.et_new_password).text.isEmpty()) {
                    toast(R.string.input_new_password3)
                    return@setOnceClick
                }
                // 检查：新密码不能少于6位
                if (findViewById<EditText>(R.id.et_new_password).text.toString().length < 6) {
                    toast(R.string.six_num)
                    return@setOnceClick
                }
                // 检查：确认密码不能为空
                if (findViewById<EditText>(R.id.et_new_password2).text.isEmpty()) {
                    toast(R.string.input_new_password4)
                    return@setOnceClick
                }
                // 检查：确认密码与新密码相同
                if (findViewById<EditText>(R.id.et_new_password2).text.toString() != findViewById<EditText>(R.id.et_new_password).text.toString()) {
                    toast(R.string.new_password_buyizhi)
                    return@setOnceClick
                }

                // Set mode sends only the new password, with no old-password key.
                val params = HashMap<String, String>()
                params["newConvertPassword"] = findViewById<EditText>(R.id.et_new_password).text.toString()

                RetrofitClient.getInstance().api.changeSetDuihuanPassword(params)
                    .compose(RxScheduler.Obs_io_main())
                    .subscribe({
                        toast(R.string.wancheng)
                        // Marking the flag here makes the next opening of this screen take the
                        // change branch, which asks for the old password.
                        PrefsUtil.setValue("convertPassword","true")
                        finish()
                    }) {
                        // The flag is left unchanged on error, so the user stays in the same mode
                        // on retry.
                        toast(it.message.toString())
                    }.addTo(disposable!!)
            }
        } else {
            // 进入修改兑换密码界面（即密码不为空时）
            // 初始化标题
            findViewById<YJTitleView>(R.id.title_view).setTitle(getString(R.string.xiugai_duihuan_password))
            // 显示输入旧密码的EditText
            findViewById<EditText>(R.id.et_old_password).visibility = View.VISIBLE

            // 保存设置的新兑换密码
            setOnceClick(findViewById<MaterialButton>(R.id.btn_save)) {
                // 检查：旧密码不能为空
                if (findViewById<EditText>(R.id.et_old_password).text.isEmpty()) {
                    toast(R.string.input_old_password)
                    return@setOnceClick
                }
                // 检查：新密码不能为空
                if (findViewById<EditText>(R.id.et_new_password).text.isEmpty()) {
                    toast(R.string.input_new_password3)
                    return@setOnceClick
                }
                // 检查：新密码不能少于6位
                if (findViewById<EditText>(R.id.et_new_password).text.toString().length < 6) {
                    toast(R.string.six_num)
                    return@setOnceClick
                }
                // 检查：确认密码不能为空
                if (findViewById<EditText>(R.id.et_new_password2).text.isEmpty()) {
                    toast(R.string.input_new_password4)
                    return@setOnceClick
                }
                // 检查：确认密码与新密码相同
                if (findViewById<EditText>(R.id.et_new_password2).text.toString() != findViewById<EditText>(R.id.et_new_password).text.toString()) {
                    toast(R.string.new_password_buyizhi)
                    return@setOnceClick
                }

                val params = HashMap<String, String>()
                // This key is the only difference from the set-mode request; both modes call the
                // same endpoint.
                params["oldConvertPassword"] = findViewById<EditText>(R.id.et_old_password).text.toString()
                params["newConvertPassword"] = findViewById<EditText>(R.id.et_new_password).text.toString()

                RetrofitClient.getInstance().api.changeSetDuihuanPassword(params)
                    .compose(RxScheduler.Obs_io_main())
                    .subscribe({
                        toast(R.string.wancheng)
                        // The flag is written again even though it is already "true" in this
                        // branch, so it still holds after a change.
                        PrefsUtil.setValue("convertPassword","true")
                        finish()
                    }) {
                        toast(it.message.toString())
                    }.addTo(disposable!!)
            }
        }
    }
}
