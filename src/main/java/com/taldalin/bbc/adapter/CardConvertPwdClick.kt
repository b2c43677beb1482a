/*
 * PIN callback for the PayDialog opened by CardConvertClickListener. A six-character PIN is posted
 * with the card id as JSON through duihuanXinyangka. Success toasts, raises the card's local
 * userHold count, refreshes the adapter and dismisses the dialog held in the listener's shared
 * Ref. Failures go to CardConvertErrorHandler, and any other PIN length only shows a toast.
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

class CardConvertPwdClick(private val listener: CardConvertClickListener) : PayDialog.PwdClick {
    override fun click(pwd: String) {
        if (pwd.length == 6) {
            val json = JSONObject()
            json["cardId"] = listener.item.id
            json["convertPassword"] = pwd
            RetrofitClient.getInstance().api.duihuanXinyangka(json.toRequestBody()).compose(
                RxScheduler.Obs_io_main()
            ).subscribe({
                ToastUtils.showToast(listener.adapter.context.getString(R.string.duihuan_chenggong))
                // The String count is parsed, increased and stored back, e.g. "0" becomes "1",
                // without fetching the value again from the server.
                listener.item.userHold = (listener.item.userHold.toInt() + 1).toString()
                listener.adapter.notifyDataSetChanged()
                listener.payDialog.element!!.dismiss()
            }, CardConvertErrorHandler).addTo((listener.adapter.context as BaseActivity).disposable!!)
        } else {
            ToastUtils.showToast(listener.adapter.context.getString(R.string.incorrect_password))
        }
    }

}
