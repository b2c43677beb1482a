/*
 * Drives a phone-number-and-password sign-in screen. It prefills the account field, validates
 * input, posts the credentials, and on success stores the session values and then fetches the user
 * profile. Other clicks open registration, password reset and two agreement pages in a web screen.
 * A successful login call triggers getUserInfo, whose response is written field by field into
 * PrefsUtil, while PrefsUtil3 holds only the last account name. Both network subscriptions are
 * added to the shared disposable, and the isHide flag tracks the password field's visibility
 * between taps.
 */
package com.taldalin.bbc.activity

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.taldalin.bbc.AppManager
import com.taldalin.bbc.MainActivity
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.net.toRequestBody
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.utils.PrefsUtil3
import com.taldalin.bbc.utils.StringUtils
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toActivity
import com.cytevex.pandatools.extensions.toast

import kotlinx.android.synthetic.main.activity_login.*

/**
 * 登录
 */
class LoginActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initData() {
    }

    val TAG = LoginActivity::class.java.simpleName
    // True while the password is masked; each tap on the eye icon swaps the transformation and
    // icon first, then flips this flag.
    var isHide = true
    var token = ""
    var loginAccount = ""
    var expirationTime = ""
    override fun initView() {
        // Prefilled from PrefsUtil3, which the login success handler writes only after a call
        // succeeds, so a failed attempt leaves the previous account in place.
        val lastAccount = PrefsUtil3.getValue("lastAccount")
        et_shoujihao.setText(lastAccount)

        setOnceClick(liji_register) {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
        setOnceClick(forget_password) {
            // The type extra with value two is passed on to ForgetPasswordActivity, which decides
            // what it means.
            startActivity(Intent(this, ForgetPasswordActivity::class.java).putExtra("type", "two"))
        }
        iv_mimakejian.setOnClickListener {
            if (isHide) {
                //设置文本显示
                et_mima.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                iv_mimakejian.setImageResource(R.mipmap.icon_password_kejian)
            } else {
                //设置文本隐藏
                et_mima.transformationMethod =
                    PasswordTransformationMethod.getInstance()
                iv_mimakejian.setImageResource(R.mipmap.icon_password_bukejian)
            }
            //将标志位取反
            isHide = !isHide
        }




        setOnceClick(fuwuxieyi) {
            startActivity(Intent(this, WebActivity::class.java).apply {
                putExtra("url", "http://agreements.example/#/serviceAgreement")
                putExtra("title", getString(R.string.fuwuxieyi))
            })
        }
        setOnceClick(yinsizhengce) {
            startActivity(Intent(this, WebActivity::class.java).apply {
                putExtra("url", "http://agreements.example/#/privacyPolicy")
                putExtra("title", getString(R.string.yinsizhengce))
            })
        }
        setOnceClick(btn_login) {


            // The checks run in order and stop at the first failure, so only one toast shows:
            // empty phone, phone format, empty password, then the agreement checkbox.
            if (et_shoujihao.text.isEmpty()) {
                toast(R.string.input_shoujihao)
                return@setOnceClick
            }
            if (!StringUtils.checkPhoneNum(et_shoujihao.text.toString())) {
                toast(R.string.input_zhengqueshoujihao)
                return@setOnceClick
            }
            if (et_mima.text.isEmpty()) {
                toast(R.string.input_mima)
                return@setOnceClick
            }
            if (!cb_tongyi.isChecked) {
                toast(R.string.select_fuwuxieyiyinsizhengce)
                return@setOnceClick
            }
            // The body is a JSON object with the keys loginAccount and password, turned into a
            // request body by toRequestBody.
            val map = JSONObject()
            map["loginAccount"] = et_shoujihao.text.toString()
            map["password"] = et_mima.text.toString()


            RetrofitClient.getInstance().api.loginByMobile(
                map.toRequestBody()
            ).compose(RxScheduler.Obs_io_main()).subscribe({
                // On the success path the account is remembered for prefill only now. Then token,
                // expirationTime and loginAccount are read from the response data as strings and
                // stored in PrefsUtil.
                PrefsUtil3.setValue("lastAccount", et_shoujihao.text.toString())
                toast(R.string.login_success)
                token = it.data.get("token").asString
                expirationTime = it.data.get("expirationTime").asString
                loginAccount = it.data.get("loginAccount").asString
                PrefsUtil.setValue("token", token)
                PrefsUtil.setValue("expirationTime", expirationTime)
                PrefsUtil.setValue("loginAccount", loginAccount)
                // The client is reset only after the new token is stored, and before getUserInfo
                // issues the next call.
                RetrofitClient.instance.reset()
                AppManager.finishAllActivity()
                toActivity(MainActivity::class.java)
                getUserInfo()
                finish()

            }, {
                // Any error is shown as its message text; a null message becomes the text null
                // through toString.
                toast(it.message.toString())
            }).addTo(disposable!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including right after initView on first start, so the field is
        // reset to the stored account whenever the screen returns to the foreground, replacing any
        // typed text.
        val lastAccount = PrefsUtil3.getValue("lastAccount")
        et_shoujihao.setText(lastAccount)
    }

    fun getUserInfo() {
        RetrofitClient.getInstance().api.getUserInfo().compose(
            RxScheduler.Obs_io_main()
        ).subscribe({
            // Nothing is stored when data is null, and in that case the screen is not finished
            // here.
            if (it.data != null) {
                val data = it.data
                PrefsUtil.setValue("id", data.id)
                PrefsUtil.setValue("username", data.username)
                PrefsUtil.setValue("phone", data.phone)
                PrefsUtil.setValue("headerUrl", data.headerUrl)
                PrefsUtil.setValue("inviteCode", data.inviteCode)
                PrefsUtil.setValue("invitePersonId", data.invitePersonId)
                PrefsUtil.setValue("convertPassword", data.convertPassword)
                PrefsUtil.setValue("level", data.level)
                PrefsUtil.setValue("powerNum", data.powerNum)
                PrefsUtil.setValue("balance", data.balance)
                PrefsUtil.setValue("frozenBalance", data.frozenBalance)
                PrefsUtil.setValue("createTime", data.createTime)
                PrefsUtil.setValue("idAuthStatus", data.idAuthStatus)
                PrefsUtil.setValue("liveness", data.liveness)
                PrefsUtil.setValue("teamSize", data.teamSize)
                // The keys uid and userid both store the same value as id.
                PrefsUtil.setValue("uid", data.id)
                PrefsUtil.setValue("realName", data.userInfo?.realName)
                PrefsUtil.setValue("email", data.userInfo?.email)
                PrefsUtil.setValue("wechat", data.userInfo?.wechat)
                PrefsUtil.setValue("idCode", data.userInfo?.idCode)
                PrefsUtil.setValue("idFrontUrl", data.userInfo?.idFrontUrl)
                PrefsUtil.setValue("idBackUrl", data.userInfo?.idBackUrl)

                PrefsUtil.setValue("allBeliefNum", data.allBeliefNum)
                PrefsUtil.setValue("nowBeliefNum", data.nowBeliefNum)
                PrefsUtil.setValue("freezeStatus", data.freezeStatus)//是否冻结
                PrefsUtil.setValue("isTodayLogin", data.isTodayLogin)//是否是今天第一次登录
                PrefsUtil.setValue("userid", data.id) //用户ID
                // Overwrites the idAuthStatus value written above with a boolean: true only when
                // it equals the string 1, false for anything else, including null.
                if (data.idAuthStatus == "1") {
                    PrefsUtil.setValue("idAuthStatus", true)
                } else {
                    PrefsUtil.setValue("idAuthStatus", false)
                }
                RetrofitClient.instance = null


                finish()
            }
        }, {
            toast(it.message.toString())
        }).addTo(disposable!!)
    }


}
