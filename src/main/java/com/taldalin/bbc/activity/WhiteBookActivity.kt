/*
 * Screen that only inflates activity_white_book; initView and initData are empty, so all content
 * comes from the layout.
 */
package com.taldalin.bbc.activity

import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity

class WhiteBookActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_white_book
    }

    override fun initView() {

    }

    override fun initData() {

    }
}
