/*
 * Collects a phone number, SMS code, password and invite code, and registers an account with them.
 * Tapping the send control checks the phone number and requests an SMS code; on success the
 * control is hidden behind a 60-second countdown. The register button runs its checks in a fixed
 * order, then posts the fields as a JSON body; on success it saves the phone number and closes the
 * screen. Both requests are added to the inherited disposable container, which must be non-null by
 * the time they run.
 */
package com.taldalin.bbc.activity

import android.content.Context
import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.net.toRequestBody
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.utils.PrefsUtil3
import com.taldalin.bbc.utils.StringUtils
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_register.*
import java.util.concurrent.TimeUnit

@Suppress("DEPRECATION")
class RegisterActivity : BaseActivity() {


    /**
     * True while the password field masks its text; each tap on the eye icon swaps the
     * transformation and icon to match the current state, then flips this flag.
     */
    var isHide = true

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initData() {

    }


    override fun initView() {

        iv_mimakejian.setOnClickListener {
            if (isHide) {
                et_mima.transformationMethod = HideReturnsTransformationMethod.getInstance()
                iv_mimakejian.setImageResource(R.mipmap.icon_password_kejian)
            } else {
                et_mima.transformationMethod = PasswordTransformationMethod.getInstance()
                iv_mimakejian.setImageResource(R.mipmap.icon_password_bukejian)
            }
            isHide = !isHide
        }


        qudenglu.setOnceClick {
            finish()
        }


        fuwuxieyi.setOnceClick {
            // Both agreement links open the same web screen, passing the page address under "url"
            // and a localized title under "title".
            startActivity(Intent(this, WebActivity::class.java).apply {
                putExtra("url", "http://app-host.example/#/serviceAgreement")
                putExtra("title", getString(R.string.fuwuxieyi))
            })
        }


        yinsizhengce.setOnceClick {
            startActivity(Intent(this, WebActivity::class.java).apply {
                putExtra("url", "http://app-host.example/#/privacyPolicy")
                putExtra("title", getString(R.string.yinsizhengce))
            })
        }


        ll_send_yanzhengma.setOnceClick {

            //获取验证码
            if (et_shoujihao.text.isEmpty()) {
                toast(R.string.input_shoujihao)
                return@setOnceClick
            }
            if (!StringUtils.checkPhoneNum(et_shoujihao.text.toString())) {
                toast(R.string.input_zhengqueshoujihao)
                return@setOnceClick
            }

            val params = HashMap<String, String>().apply {
                put("phone", et_shoujihao.text.toString())
            }
            // Only a successful request starts the countdown; a failure shows the error message
            // and leaves the send control visible.
            RetrofitClient.getInstance().api.regMobileYanzhengma(params).compose(RxScheduler.Obs_io_main()).subscribe({
                handleGetCodeState(this)
            }, {
                toast(it.message.toString())
            }).addTo(disposable!!)
        }


        btn_register.setOnceClick {

            //注册
            if (et_shoujihao.text.isEmpty()) {
                toast(R.string.input_shoujihao)
                return@setOnceClick
            }
            if (!StringUtils.checkPhoneNum(et_shoujihao.text.toString())) {
                toast(R.string.input_zhengqueshoujihao)
                return@setOnceClick
            }
            if (et_yanzhengma.text.isEmpty()) {
                toast(R.string.input_yanzhengma)
                return@setOnceClick
            }
            if (et_mima.text.isEmpty()) {
                toast(R.string.input_mima)
                return@setOnceClick
            }
            if (!StringUtils.checkRegisterPassword(et_mima.text.toString())) {
                toast(R.string.mima_type)
                return@setOnceClick
            }


            if (et_yaoqingma.text.isEmpty()) {
                toast(R.string.input_yaoqingma)
                return@setOnceClick
            }


            if (!cb_tongyi.isChecked) {
                toast(R.string.select_fuwuxieyiyinsizhengce)
                return@setOnceClick
            }

            // The body keys are the names the server reads; values are sent exactly as typed,
            // without trimming.
            val bodyJson = JSONObject()
            bodyJson.put("phone", et_shoujihao.text.toString())
            bodyJson.put("smsCode", et_yanzhengma.text.toString())
            bodyJson.put("password", et_mima.text.toString())
            bodyJson.put("inviteCode", et_yaoqingma.text.toString())


            RetrofitClient.getInstance().api.regMobile(bodyJson.toRequestBody()).compose(RxScheduler.Obs_io_main()).subscribe({
                toast(R.string.register_success)
                // Saves the registered phone number under "lastAccount" in preferences before the
                // screen closes.
                PrefsUtil3.setValue("lastAccount", et_shoujihao.text.toString())
                finish()
            }, {
                toast(it.message.toString())
            }).addTo(disposable!!)

        }
    }


    fun handleGetCodeState(context: Context) {
        // With interval starting at 0 and take(61), the ticks are 0 to 60, which map turns into
        // 60, 59, … 0, so the label runs from "60s" to "0s" over about a minute.
        val count = 60
        // Counts down the remaining seconds from count to 0
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take((count + 1).toLong())
            .map {
                Log.d("====apply=====", "====count:$count===along:$it")
                count - it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    Log.d("=========", "====onSubscribe====")
                    // The countdown ends with the screen.
                    disposable?.add(d)
                }

                override fun onNext(aLong: Long) {
                    Log.d("====onNext=====", "=====count:$count===along:$aLong")
                    // Every tick keeps the send control hidden, so no second request can start
                    // until onComplete shows it again.
                    ll_send_yanzhengma.visibility = View.GONE
                    tv_daojishi.visibility = View.VISIBLE
                    tv_daojishi.text = "${aLong}s"
                }

                override fun onError(e: Throwable) {
                    Log.d("========", "===onError")
                }

                override fun onComplete() {
                    Log.d("========", "===onComplete")
                    tv_daojishi.visibility = View.GONE
                    ll_send_yanzhengma.visibility = View.VISIBLE
                }
            })


    }
}
