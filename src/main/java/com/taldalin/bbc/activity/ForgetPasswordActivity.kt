/*
 * Password-reset screen: the user enters a phone number, requests an SMS code, then submits the
 * phone, code and a new password. Sending the code checks the phone, calls the code endpoint and,
 * on success, starts a countdown that swaps the send button for a seconds label until it ends.
 * Resetting checks every field in turn, posts them as a JSON body, stores the phone under
 * "lastAccount" and closes the screen. Each network and timer subscription is added to the
 * inherited disposable container. The "type" extra decides where the back-to-login control goes.
 */
package com.taldalin.bbc.activity

import android.content.Context
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.net.toRequestBody
import com.taldalin.bbc.utils.PrefsUtil3
import com.taldalin.bbc.utils.StringUtils
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toActivity
import com.cytevex.pandatools.extensions.toast
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_forget_password.*
import java.util.concurrent.TimeUnit

class ForgetPasswordActivity : BaseActivity() {


    /**
     * Tracks whether the password field is masked; starting true means the first tap reveals the
     * text.
     */
    var isHide = true
    var type=""


    override fun getLayoutId(): Int {
        return R.layout.activity_forget_password
    }

    override fun initView() {
        // Requires the launching intent to carry a "type" extra; "one" is the only value checked
        // below.
        type=intent.getStringExtra("type")
        qudenglu.setOnceClick {
            // With type "one" the login screen is opened; any other value just closes this screen
            // and returns to whatever lies beneath it.
            if (type=="one"){
                toActivity(LoginActivity::class.java)
            }else{
                finish()
            }
        }

        iv_mimakejian.setOnClickListener {
            if (isHide) {
                et_mima.transformationMethod = HideReturnsTransformationMethod.getInstance()
                iv_mimakejian.setImageResource(R.mipmap.icon_password_kejian)
            } else {
                et_mima.transformationMethod = PasswordTransformationMethod.getInstance()
                iv_mimakejian.setImageResource(R.mipmap.icon_password_bukejian)
            }

            // Flipped after the branch, so the branch always acts on the state before the tap.
            isHide = !isHide
        }

        // 忘记密码 验证码
        ll_send_yanzhengma.setOnceClick {
            // The empty check comes before the format check so the user gets the more specific
            // message.
            if (et_shoujihao.text.isEmpty()) {
                toast(R.string.input_shoujihao)
                return@setOnceClick
            }


            if (!StringUtils.checkPhoneNum(et_shoujihao.text.toString())) {
                toast(R.string.input_zhengqueshoujihao)
                return@setOnceClick
            }

            val params = HashMap<String, String>()
            params["phone"] = et_shoujihao.text.toString()

            // Only the phone is sent; the countdown starts only after the server accepts the
            // request, and a failure shows the error's message instead.
            RetrofitClient.getInstance().api.wangjimimaYanzhengma(params)
                    .compose(RxScheduler.Obs_io_main())
                    .subscribe({
                        handleGetCodeState(this)
                    }, {
                        toast(it.message.toString())
                    })
                    .addTo(disposable!!)

        }

        // 重置密码
        btn_chongzhimima.setOnceClick {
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


            // Runs last, after the emptiness checks, so an empty password gets the "input" message
            // rather than the format one.
            if (!StringUtils.checkRegisterPassword(et_mima.text.toString())) {
                toast(R.string.mima_type)
                return@setOnceClick
            }

            // The fastjson object is turned into a request body by the toRequestBody extension,
            // unlike the form map used for the code request.
            val params = JSONObject().apply {
                put("phone", et_shoujihao.text.toString())
                put("smsCode", et_yanzhengma.text.toString())
                put("password", et_mima.text.toString())
            }

            RetrofitClient.getInstance().api.resetPassword(params.toRequestBody())
                    .compose(RxScheduler.Obs_io_main())
                    .subscribe({
                        toast(R.string.chongzhi_success)
                        // The phone is saved before finish() so it is stored even though the
                        // screen closes right after.
                        PrefsUtil3.setValue("lastAccount",et_shoujihao.text.toString())
                        finish() }, {
                        toast(it.message.toString())
                    })
                    .addTo(disposable!!)

        }
    }

    override fun initData() {

    }

    fun handleGetCodeState(context: Context) {

        val count = 60

        // interval(0, 1s) emits 0, 1, 2, … starting immediately; take(61) keeps 61 ticks, and
        // count - it maps them to 60 down to 0, so the label reads "60s" first, "0s" last, then
        // completion restores the send button.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(count + 1L)
                .map {
                    Log.d("====apply=====", "====count:$count===along:$it")
                    count - it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {

                    override fun onComplete() {
                        Log.d("========", "===onComplete")
                        tv_daojishi.visibility = View.GONE
                        ll_send_yanzhengma.visibility = View.VISIBLE
                    }

                    override fun onSubscribe(d: Disposable) {
                        Log.d("=========", "====onSubscribe====")
                        // The countdown ends with the screen.
                        disposable?.add(d)
                    }

                    override fun onNext(along: Long) {
                        Log.d("====onNext=====", "=====count:$count===along:$along")
                        // Repeated on every tick; setting the same visibility again has no extra
                        // effect.
                        ll_send_yanzhengma.visibility = View.GONE
                        tv_daojishi.visibility = View.VISIBLE
                        tv_daojishi.text = "${along}s"
                    }

                    override fun onError(e: Throwable) {
                        Log.d("========", "===onError")
                    }
                })
    }
}
