/*
 * Screen that sends a TRX amount to a typed address. initData shows the stored "normalBalanceTRX"
 * value, loads the explanatory text, and wires the amount field and the two buttons. The send
 * button checks the amount and the address, then requires the "convertPassword" preference before
 * opening a PayDialog. The dialog's password callback posts the request and closes the screen on
 * success.
 */
package com.taldalin.bbc.activity

import android.text.Editable
import android.text.TextWatcher
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.dialog.PayDialog
import com.taldalin.bbc.extensions.getTextString
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.utils.PrefsUtil
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import kotlinx.android.synthetic.main.activity_trx_zhuanchu.*

class TRXZhuanchuActivity:BaseActivity() {
    lateinit var payDialog: PayDialog
    // Read once in initData; it feeds the balance label and quanbukezhuan.
    var keyongBalance: String = ""
    var shouxufeiRate: String = ""
    // Holds the same string as keyongBalance and is what btn_quanbu copies into the amount field.
    var quanbukezhuan = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_trx_zhuanchu
    }

    override fun initView() {

    }

    override fun initData() {
        loadShouxufeiRate()
        // The preference must be stored before this screen opens: if getValue returns null, !!
        // throws.
        keyongBalance = PrefsUtil.getValue("normalBalanceTRX")!!
        tv_keyong.text = getString(R.string.keyong_yu_e) + keyongBalance + " TRX"

        quanbukezhuan = keyongBalance
        btn_quanbu.setOnceClick {
            amount.setText(quanbukezhuan)
        }

        // Mirrors the raw text into the label with no arithmetic: typing "1.5" shows "1.5 TRX",
        // and an empty field shows "0 TRX".
        amount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if(p0 != null && p0.toString() != ""){
                    tv_daozhangshuliang.text = p0.toString() + " TRX"
                }else{
                    tv_daozhangshuliang.text = "0 TRX"
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        btn_zhuanchu.setOnceClick {
            // Text that does not parse counts as 0f and is rejected. For example, "abc" gives
            // null, then 0f, then an error; "-2" is rejected, while "0.5" passes.
            if(amount.getTextString() == "" || (amount.getTextString().toFloatOrNull() ?: 0f) <= 0){
                toast(this, R.string.amount_error)
                return@setOnceClick
            }
            // Only emptiness is checked here; the address format is not validated.
            if (et_address.getTextString() == "") {
                toast(this, R.string.address_error)
                return@setOnceClick
            }
            // Only the exact string "true" opens the dialog; any other value or a missing key
            // shows the toast instead.
            if (PrefsUtil.getValue("convertPassword") == "true") {
                // Each tap builds a new dialog and overwrites the field, so the callbacks below
                // dismiss the latest instance.
                payDialog = PayDialog(this)

                payDialog.setClickListener(object : PayDialog.PwdClick {
                    override fun click(pwd: String) {
                        // the pay password has exactly 6 digits
                        if (pwd.length == 6){
                            showLoading()
                            val map = HashMap<String, String>()
                            map["toAddress"] = et_address.text.toString()
                            map["amount"] = amount.text.toString()
                            map["symbolName"] = "TRX"
                            map["payPassword"] = pwd

                            // The request sends the address and amount exactly as typed, with the
                            // symbol fixed to "TRX"; the base disposable ties its lifetime to this
                            // activity.
                            RetrofitClient.getInstance().api.tiBi(map)
                                .compose(RxScheduler.Obs_io_main())
                                .subscribe(
                                    {
                                        dismissLoading()
                                        toast(this@TRXZhuanchuActivity, R.string.zhuanchu_chenggong)
                                        payDialog.dismiss()
                                        finish()
                                    }, {
                                        // On failure the dialog closes but the screen stays open,
                                        // so the user can retry with the same fields.
                                        toast(this@TRXZhuanchuActivity, it.message.toString())
                                        dismissLoading()
                                        payDialog.dismiss()
                                    }
                                ).addTo(disposable!!)
                        }else{
                            // The dialog stays open so the password can be re-entered.
                            toast(this@TRXZhuanchuActivity, getString(R.string.incorrect_password))
                        }
                    }
                })
                payDialog.show()
            }else{
                toast(this, R.string.no_duihuan_password)
            }
        }

    }

    // Posts symbol "2" and formats data.min and data.auditLimit into the explanatory text. On
    // failure it only toasts the error message.
    fun loadShouxufeiRate() {
        val map = HashMap<String, String>()
        map["symbol"] = "2"
        RetrofitClient.getInstance().api.getShouxufei(map)
            .compose(RxScheduler.Obs_io_main())
            .subscribe({
                val data = it.data
                tv_zhuanchushuoming.text = getString(R.string.zhuanchushuoming2, data.min, data.auditLimit)

            }, {
                toast(this, it.message.toString())
            }).addTo(disposable!!)
    }
}
