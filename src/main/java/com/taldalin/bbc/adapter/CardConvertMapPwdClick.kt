/*
 * PIN callback for the PayDialog opened by CardConvertMapClickListener. A six-character PIN is
 * sent with the card id as a JSON body through duihuanXinyangka. On success the card's local
 * userHold count is increased, the adapter redraws and the dialog is dismissed, and errors go to
 * CardConvertMapErrorHandler. A PIN of any other length only shows a toast, and the dialog stays
 * open.
 */
package com.taldalin.bbc.adapter

import com.alibaba.fastjson.JSONObject
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.dialog.PayDialog
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.net.toRequestBody
import com.taldalin.bbc.utils.ToastUtils
import com.cytevex.pandatools.extensions.addTo

class CardConvertMapPwdClick(private val listener: CardConvertMapClickListener) :
    PayDialog.PwdClick {
    override fun click(pwd: String) {
        if (pwd.length == 6) {
            val json = JSONObject()
            json["cardId"] = listener.item.id
            json["convertPassword"] = pwd
            RetrofitClient.getInstance().api.duihuanXinyangka(json.toRequestBody()).compose(
                RxScheduler.Obs_io_main()
            ).subscribe({
                ToastUtils.showToast(listener.adapter.context.getString(R.string.duihuan_chenggong))
                // userHold is held as a String and is only updated locally, e.g. "2" becomes "3",
                // and a non-numeric value throws NumberFormatException.
                listener.item.userHold = (listener.item.userHold.toInt() + 1).toString()
                listener.adapter.notifyDataSetChanged()
                listener.payDialog.element!!.dismiss()
            }, CardConvertMapErrorHandler).addTo((listener.adapter.context as BaseActivity).disposable!!)
        } else {
            ToastUtils.showToast(listener.adapter.context.getString(R.string.incorrect_password))
        }
    }

}
