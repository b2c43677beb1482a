package com.taldalin.bbc.utils

import android.widget.Toast
import com.taldalin.bbc.App

object ToastUtils {

    /**
     * Short toast on the application context; a null or empty text shows nothing.
     */
    @JvmStatic
    fun showToast(text: String?) {
        // Skipped so no empty toast bubble is shown.
        if (text.isNullOrEmpty()) return
        Toast.makeText(App.appContext, text, Toast.LENGTH_SHORT).show()
    }
}
