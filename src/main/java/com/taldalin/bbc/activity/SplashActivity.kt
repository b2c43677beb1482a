/*
 * Shows the splash layout, then after a two-second RxJava timer routes the user once and closes
 * itself. On first launch, judged by the isFirst flag in PrefsUtil3 (default true), it opens
 * ForgetPasswordActivity with type "one" and clears the flag; later launches open LoginActivity
 * when the stored token is empty and MainActivity otherwise.
 */
package com.taldalin.bbc.activity

import android.content.Intent
import com.taldalin.bbc.MainActivity
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.utils.PrefsUtil3
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toActivity
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

//闪屏页
class SplashActivity: BaseActivity() {
    override fun getLayoutId(): Int {

        return R.layout.activity_splash
    }

    override fun initData() {
    }

    override fun initView() {
        //闪屏页 首次启动进入引导页，否则根据 token 跳转登录页或首页
        // The timer is added to the activity's disposable, so its work is tied to that container.
        Observable.timer(2, TimeUnit.SECONDS).subscribe({
            if (PrefsUtil3.getValue("isFirst",true)){
                startActivity(Intent(this, ForgetPasswordActivity::class.java).putExtra("type","one"))
                PrefsUtil3.setValue("isFirst",false)
            }else {
                val token = PrefsUtil.getValue("token", "")
                if (token!!.isEmpty()) {
                    toActivity(this, LoginActivity::class.java)
                } else toActivity(this, MainActivity::class.java)
            }
            // finish runs after every branch, so the splash screen does not stay under the screen
            // it opened.
            finish()
        }, {}).addTo(disposable!!)
    }

}
