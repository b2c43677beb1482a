/*
 * Lets the user send BBC from their available balance to an address, paid for in TRX. initData
 * starts the fee-rule request, which fills the explanation texts later. It then shows the stored
 * balance and wires the buttons and the amount field. The amount field drives the live preview of
 * the amount received and the fee. Sending first checks the amount and the address, then needs the
 * saved password flag, then a six-character password from PayDialog before the transfer request
 * goes out.
 */
package com.taldalin.bbc.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.dialog.PayDialog
import com.taldalin.bbc.extensions.getTextString
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.utils.PrefsUtil
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import kotlinx.android.synthetic.main.activity_asset_zhuanchu.*
import java.util.HashMap

class AssetZhuanchuActivity : BaseActivity() {
    /**
     * Assigned anew on each accepted submit, just before show(), so the success callback dismisses
     * the dialog that was opened for that request.
     */
    lateinit var payDialog: PayDialog

    /**
     * Read from preferences under "normalBalance" at startup; it is not refreshed while the screen
     * is open.
     */
    var keyongBalance = ""
    /**
     * Value that the "all" button writes into the amount field; it is set equal to the stored
     * balance.
     */
    var quanbukezhuan = ""

    override fun initView() {
    }

    override fun initData() {
        fetchShouxufeiRate()
        keyongBalance = PrefsUtil.getValue("normalBalance")!!
        tv_keyong.text = getString(R.string.keyong_yu_e) + keyongBalance + "BBC"
        quanbukezhuan = keyongBalance
        shouxufei_rate.text = "0 TRX"
        // setText fires the amount watcher, so the received amount and fee preview update as if
        // the user had typed the balance.
        btn_quanbu.setOnceClick {
            amount.setText(quanbukezhuan)
        }
        amount.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.toString() != "") {
                    // For example, typing "2.5" shows "2.5 BBC" received and "22.5TRX" as the fee.
                    tv_daozhangshuliang.text = s.toString() + " BBC"
                    // Fee preview: 9 TRX per unit of the entered amount; text that is not yet a
                    // number, such as a lone ".", counts as zero.
                    shouxufei_rate.text = ((s.toString().toDoubleOrNull() ?: 0.0) * 9).toString() + "TRX"
                } else {
                    // A cleared field resets both previews to zero rather than leaving the last
                    // values.
                    tv_daozhangshuliang.text = "0 BBC"
                    shouxufei_rate.text = "0 TRX"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Each tap flips the fee explanation between shown and removed from the layout.
        iv_shouxufei.setOnceClick {
            if (shouxufeishuoming.visibility == View.VISIBLE) {
                shouxufeishuoming.visibility = View.GONE
            } else {
                shouxufeishuoming.visibility = View.VISIBLE
            }
        }
        btn_zhuanchu.setOnceClick {
            // Both the empty check and the non-positive check stop the request, so only a positive
            // amount and a non-empty address reach the password step; text that is not a number
            // counts as zero.
            if (amount.getTextString() == "" || (amount.getTextString().toFloatOrNull() ?: 0f) <= 0) {
                toast(this,R.string.amount_error)
                return@setOnceClick
            }
            if (et_address.getTextString() == "") {
                toast(this,R.string.address_error)
                return@setOnceClick
            }
            // The dialog opens only when the stored flag is exactly "true"; any other value, or
            // none, shows the no-password message instead.
            if (PrefsUtil.getValue("convertPassword") == "true") {
                payDialog = PayDialog(this)
                payDialog.setClickListener(object : PayDialog.PwdClick {
                    override fun click(pwd: String) {
                        // Only the length is checked here; whether the password is correct is left
                        // to the server.
                        if (pwd.length == 6) {
                            showLoading()
                            val map = HashMap<String, String>()
                            map["toAddress"] = et_address.text.toString()
                            map["amount"] = amount.text.toString()
                            map["symbolName"] = "BBC"
                            map["payPassword"] = pwd
                            // The request carries the address and amount exactly as typed, plus
                            // the fixed symbol "BBC" and the password.
                            RetrofitClient.getInstance()
                                .api
                                .tiBi(map)
                                .compose(RxScheduler.Obs_io_main())
                                .subscribe({
                                    dismissLoading()
                                    toast(this@AssetZhuanchuActivity,R.string.zhuanchu_chenggong)
                                    // The dialog is closed only on success; on failure it stays
                                    // open so another password can be entered.
                                    payDialog.dismiss()
                                    finish()
                                }, {
                                    toast(this@AssetZhuanchuActivity,it.message.toString())
                                    dismissLoading()
                                })
                                .addTo(disposable!!)
                        } else {
                            toast(this@AssetZhuanchuActivity,getString(R.string.incorrect_password))
                        }
                    }
                })
                payDialog.show()
            } else {
               toast(this,R.string.no_duihuan_password)
            }
        }
    }

    /**
     * Holds commissionRatio from the fee-rule response; it is used only to fill the fee
     * explanation text.
     */
    var shouxufeiRate = ""

    fun fetchShouxufeiRate() {
        val map = HashMap<String, String>()
        map["symbol"] = "1"
        RetrofitClient.getInstance()
            .api
            .getShouxufei(map)
            .compose(RxScheduler.Obs_io_main())
            .subscribe({
                val data = it.data
                shouxufeiRate = data.commissionRatio
                // The arguments are passed by position, so their order must match the placeholders
                // in zhuanchushuoming1.
                tv_zhuanchushuoming.text = getString(
                    R.string.zhuanchushuoming1,
                    data.directUserNumLimit,
                    data.cashBeliefCardLimit,
                    data.strokeCountHourLimit,
                    data.strokeCountDailyLimit,
                    data.min,
                    data.auditLimit
                )
                shouxufeishuoming.text = getString(R.string.shouxufei_shuoming, shouxufeiRate)
            }, {
                // On failure only a toast appears; both explanation texts keep their layout
                // contents.
                toast(this,it.message.toString())
            })
            .addTo(disposable!!)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_asset_zhuanchu
    }
}
