/*
 * A fragment that only supplies its layout id; `initView` and `initData` are both empty.
 */
package com.taldalin.bbc.fragment.main

import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseFragment

class Profit : BaseFragment() {
    override fun getLayoutId(): Int =R.layout.fragment_profit

    override fun initView() {
    }

    override fun initData() {
    }
}
