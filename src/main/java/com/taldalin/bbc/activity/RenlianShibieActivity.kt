/*
 * Shows the activity_renlian_shibie layout; its data and view setup steps are empty.
 */
package com.taldalin.bbc.activity

import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity

class RenlianShibieActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_renlian_shibie
    }

    override fun initData() {

    }


    override fun initView() {
    }
}
