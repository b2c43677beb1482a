/*
 * Screen that shows a web page; callers pass the title and address under the TITLE and URL extras.
 */
package com.taldalin.bbc.activity

import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.utils.WebUtils
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {
    companion object {
        const val TITLE = "title"
        const val URL = "url"
    }

    var url: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView() {

    }

    override fun initData() {
        headerView?.setTitle(intent.getStringExtra(TITLE))
        // The URL extra is required: if it is absent, !! throws.
        url = intent.getStringExtra(URL)!!
        WebUtils.setWebView(p_webView, url, this)
    }
}
