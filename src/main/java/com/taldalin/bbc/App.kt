package com.taldalin.bbc

import android.app.Application
import android.content.Context
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.utils.PrefsUtil3

class App : Application() {

    companion object {
        /**
         * Set in onCreate; Java reads it as the static field App.appContext.
         */
        @JvmStatic
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        // appContext is set first, so anything the init calls below run can already read it.
        appContext = this
        PrefsUtil.init(this)
        PrefsUtil3.init(this)
    }
}
