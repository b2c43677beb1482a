/*
 * Shows the BBC deposit address for the user. initData requests the address once. On success the
 * address is drawn as a 400×400 QR bitmap and shown as text, and the copy button is wired to copy
 * that text.
 */
package com.taldalin.bbc.activity

import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.utils.QRCodeUtil
import com.taldalin.bbc.utils.StringUtils
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import kotlinx.android.synthetic.main.activity_asset_zhuanru.*
import java.util.HashMap

class AssetZhuanruActivity : BaseActivity() {


    override fun initView() {

    }

    override fun initData() {
        fetchAddress()
    }

    /**
     * Empty until the request succeeds.
     */
    var address = ""

    private fun fetchAddress() {
        val map = HashMap<String, String>()
        map["symbolName"] = "BBC"
        RetrofitClient.getInstance()
            .api
            .chongbiAddress(map)
            .compose(RxScheduler.Obs_io_main())
            .subscribe({
                address = it.data.info?.address!!
                iv_erweima.setImageBitmap(
                    QRCodeUtil.createQRImage(
                        address,
                        400,
                        400,
                        null
                    )
                )
                tv_address.text = address
                // The click handler is set only here, so before a successful response, or after a
                // failure, the copy button does nothing.
                copy_address.setOnceClick {
                    StringUtils.copyString(tv_address)
                    toast(this,R.string.yifuzhi)
                }
            }, {
                // On failure no QR code or address is shown, and only the error message appears.
                toast(this,it.message.toString())
            })
            .addTo(disposable!!)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_asset_zhuanru
    }
}
