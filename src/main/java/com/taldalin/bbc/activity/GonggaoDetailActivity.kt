/*
 * Shows the content of a single notice: initData reads the "id" extra, requests that notice's
 * detail, and renders its "content" field as HTML in title_tv. Failures show the error message as
 * a toast, and the subscription joins the inherited disposable container.
 */
package com.taldalin.bbc.activity

import android.text.Html
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import kotlinx.android.synthetic.main.activity_gonggao_detail.*

class GonggaoDetailActivity : BaseActivity() {

    lateinit var id:String

    override fun getLayoutId(): Int {
        return R.layout.activity_gonggao_detail
    }

    override fun initView() {
    }

    override fun initData() {
        // Must be set before getMessageDetail runs, since reading an unset lateinit property
        // throws.
        id=intent.getStringExtra("id")
        getMessageDetail()
    }

    private fun getMessageDetail() {
        val params= HashMap<String,String>()
        params["id"]=id

        RetrofitClient.getInstance().api.getMessageDetail(params)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // Html.fromHtml turns the markup into styled text, so tags in "content" are
                    // rendered rather than shown literally.
                    title_tv.text= Html.fromHtml(it.data.get("content").asString)
                },{
                    toast(it.message.toString())
                })
                .addTo(disposable!!)

}
}
