/*
 * Screen that shows where to send TRX. initData requests the address for symbol name "TRX", then
 * shows it as a 400x400 QR image and as text. The copy button is wired only after that succeeds. A
 * failed request shows its message and leaves the views and the button unset.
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
import kotlinx.android.synthetic.main.activity_trx_zhuanru.*

class TRXZhuanruActivity:BaseActivity() {
    var address: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_trx_zhuanru
    }

    override fun initView() {

    }

    override fun initData() {
        loadAddress()
    }

    private fun loadAddress() {
        val map = HashMap<String, String>()
        map["symbolName"] = "TRX"
        RetrofitClient.getInstance().api.chongbiAddress(map)
            .compose(RxScheduler.Obs_io_main())
            .subscribe({
                val info = it.data.info
                // A null info or a null address makes !! throw inside the success callback.
                address = info?.address!!
                iv_erweima.setImageBitmap(QRCodeUtil.createQRImage(address, 400, 400, null))
                tv_address.text = address
                copy_address.setOnceClick {
                    StringUtils.copyString(tv_address)
                    toast(this, R.string.yifuzhi)
                }
            }, {
                toast(this, it.message.toString())
            }).addTo(disposable!!)
    }
}
