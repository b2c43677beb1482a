/*
 * Edits either the user's nickname or bound email, depending on the "type" intent extra. initData
 * reads that extra, sets the title, hint and verification-code row, then attaches click handlers
 * that send a map of form values through RetrofitClient's api. Each request is composed with
 * RxScheduler.Obs_io_main(). On success the new value is stored in PrefsUtil under the same key
 * that prefills the form, and the screen finishes. Errors show the throwable's message as a toast.
 * Requesting an email code starts a 60-second countdown in handleGetCodeState, and every
 * subscription is added to the shared disposable container.
 */
package com.taldalin.bbc.activity

import android.content.Context
import android.util.Log
import android.view.View

import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.utils.StringUtils
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_edit_xinxi.*

import java.util.concurrent.TimeUnit

class EditXinxiActivity : BaseActivity() {

    /**
     * Only NICKNAME and EMAIL configure the screen; any other type value leaves it with no click
     * handlers.
     */
    companion object {
        private const val TYPE = "type"
        private const val NICKNAME = "nickname"
        private const val EMAIL = "email"
    }

    /**
     * Assigned in initData from the intent, so reading it before initData runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var type: String
    override fun getLayoutId(): Int {
        return R.layout.activity_edit_xinxi
    }

    override fun initView() {
    }

    override fun initData() {
        // Prefills the current name only in nickname mode, using the "username" key that a
        // successful save writes back.
        if (intent.getStringExtra(TYPE) == NICKNAME) et_content1.setText(PrefsUtil.getValue("username", ""))

        type = intent.getStringExtra(TYPE)

        if (type == NICKNAME) {
            title_view.setTitle(getString(R.string.change_nicheng))
            et_content1.hint = getString(R.string.input_nicheng)
            // A nickname change needs no code, so the code row is hidden.
            ll_yanzhengma.visibility = View.GONE

            setOnceClick(btn_save) {
                // Only an empty field is rejected; a name made of spaces is sent as is.
                if (et_content1.text.toString().isEmpty()) {
                    toast(R.string.input_nickname)
                    return@setOnceClick
                }

                val map = HashMap<String, String>()
                map["userName"] = et_content1.text.toString()

                RetrofitClient.getInstance().api.setNickname(map)
                    .compose(RxScheduler.Obs_io_main())
                    .subscribe({

                        toast(R.string.wancheng)

                        // The text is read again when the response arrives, so it stores whatever
                        // the field holds at that moment.
                        PrefsUtil.setValue("username", et_content1.text.toString())

                        finish()
                    }, {
                        toast(it.message.toString())
                    })
                    .addTo(disposable!!)



            }

        } else if (type == EMAIL) {
            title_view.setTitle(getString(R.string.bangdingmail))
            et_content1.hint = getString(R.string.input_email)
            ll_yanzhengma.visibility = View.VISIBLE

            // Applies the same empty and format checks as saving, so a code is only requested for
            // a well-formed address.
            setOnceClick(ll_send_yanzhengma) {



                if (et_content1.text.isEmpty()) {
                    toast(R.string.input_email)
                    return@setOnceClick
                }

                if (!StringUtils.checkEmail(et_content1.text.toString())) {
                    toast(R.string.input_zhengque_email)
                    return@setOnceClick
                }

                val map = HashMap<String, String>()
                map["email"] = et_content1.text.toString()

                RetrofitClient.getInstance().api.getBindEmailYanzhengma(map)
                    .compose(RxScheduler.Obs_io_main())
                    .subscribe({
                        // A code request that succeeds starts the countdown, which hides the send
                        // button.
                        handleGetCodeState(this)
                    }, {
                        toast(it.message.toString())
                    })
                    .addTo(disposable!!)
            }

            // Saving needs a valid email and a non-empty code; both go in one request as "email"
            // and "verifyCode".
            setOnceClick(btn_save) {
                if (et_content1.text.isEmpty()) {
                    toast(R.string.input_email)
                    return@setOnceClick
                }


                if (!StringUtils.checkEmail(et_content1.text.toString())) {
                    toast(R.string.input_zhengque_email)
                    return@setOnceClick
                }

                if (et_yanzhengma.text.isEmpty()) {
                    toast(R.string.input_yanzhengma)
                    return@setOnceClick
                }

                val map = HashMap<String, String>()
                map["email"] = et_content1.text.toString()
                map["verifyCode"] = et_yanzhengma.text.toString()


                RetrofitClient.getInstance().api.setBindEmail(map)
                    .compose(RxScheduler.Obs_io_main())
                    .subscribe({
                        toast(R.string.wancheng)
                        PrefsUtil.setValue("email", et_content1.text.toString())
                        finish()
                    }, {
                        toast(it.message.toString())
                    })
                    .addTo(disposable!!)
            }
        }
    }

    /**
     * Tick n maps to 60 - n. interval starts at once with tick 0, and take(61) keeps ticks 0
     * through 60. The label therefore shows 60s at once and 0s after sixty seconds, and then
     * onComplete runs.
     */
    internal fun handleGetCodeState(context: Context) {
        val count = 60
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take((count + 1).toLong())
            .map { along ->

                Log.d("====apply=====", "====count:$count===along:$along")

                (count - along)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    Log.d("=========", "====onSubscribe====")
                    // The countdown ends with the screen.
                    disposable?.add(d)
                }

                override fun onNext(along: Long) {
                    Log.d("====onNext=====", "=====count:$count===along:$along")

                    // Each tick re-hides the send row, so another code cannot be requested until
                    // the countdown completes.
                    ll_send_yanzhengma.visibility = View.GONE
                    tv_daojishi.visibility = View.VISIBLE
                    tv_daojishi.text = "$along" + "s";
                }

                override fun onError(e: Throwable) {
                    Log.d("========", "===onError")
                }

                // The send row comes back only here, after the last tick shows 0s.
                override fun onComplete() {
                    Log.d("========", "===onComplete")
                    tv_daojishi.visibility = View.GONE
                    ll_send_yanzhengma.visibility = View.VISIBLE
                }
            })
    }

}
