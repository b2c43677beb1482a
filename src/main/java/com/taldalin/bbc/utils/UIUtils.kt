package com.taldalin.bbc.utils

import android.content.Context
import android.widget.Toast
import com.taldalin.bbc.App

object UIUtils {

    /**
     * Short toast on the application context, so it can be shown from anywhere on the main thread.
     */
    @JvmStatic
    fun showToast(text: String) {
        // Toast.makeText needs a thread with a Looper, so call this from the main thread.
        Toast.makeText(App.appContext, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Height of the status bar in pixels; 0 without a context or when the system has no such size.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        if (context == null) return 0
        // Looked up by name in the framework's dimen resources. An id of 0 means it was not found.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
