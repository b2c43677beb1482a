/*
 * Error consumer for the card conversion request that toasts the throwable's message.
 */
package com.taldalin.bbc.adapter

import com.taldalin.bbc.utils.ToastUtils
import io.reactivex.functions.Consumer

object CardConvertErrorHandler : Consumer<Throwable>{
    override fun accept(t: Throwable) {
        ToastUtils.showToast(t.message)
    }

}
