package com.taldalin.bbc.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

object WebUtils {

    /**
     * Sets the view up for the app's web pages (JavaScript and DOM storage on, http(s) links kept
     * inside the view, other links such as tel: or mailto: handed to the system from the activity)
     * and loads the url.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun setWebView(webView: WebView, url: String, activity: Activity) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val scheme = request.url.scheme
                if (scheme == "http" || scheme == "https") {
                    // false lets the WebView load http and https itself instead of opening a
                    // browser.
                    return false
                }
                try {
                    // Started from the activity, so the intent needs no NEW_TASK flag.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                } catch (e: ActivityNotFoundException) {
                    // nothing on the device handles this link
                }
                // true stops the WebView from loading the link, whether or not an app took it.
                return true
            }
        }
        webView.loadUrl(url)
    }
}
