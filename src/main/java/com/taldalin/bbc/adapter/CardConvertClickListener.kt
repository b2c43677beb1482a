/*
 * Click handler for the convert button on a home card row. It first reads the remaining count from
 * a shared Ref and then needs convertPassword to be the exact string "true". Only when both checks
 * pass does it build a PayDialog whose PIN callback is CardConvertPwdClick. The dialog is kept in
 * the shared payDialog Ref so that the callback can dismiss it later. In every other case a toast
 * explains why the click was refused.
 */
package com.taldalin.bbc.adapter

import android.view.View
import com.taldalin.bbc.R
import com.taldalin.bbc.data.HomeCardsDataList
import com.taldalin.bbc.dialog.PayDialog
import com.taldalin.bbc.utils.ToastUtils
import kotlin.jvm.internal.Ref

class CardConvertClickListener(
    val adapter: HomeCardsAdapter,
    val canDuihuanTimes: Ref.ObjectRef<String>,
    val convertPassword: String,
    val payDialog: Ref.ObjectRef<PayDialog?>,
    val item: HomeCardsDataList.HomeCardsData
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // toInt throws NumberFormatException if the shared count is not numeric, and a count of
        // "0" goes to the shortage toast.
        if (canDuihuanTimes.element.toInt() > 0) {
            if (convertPassword == "true") {
                payDialog.element = PayDialog(adapter.context)
                payDialog.element!!.setClickListener(
                    CardConvertPwdClick(
                        this
                    )
                )
                payDialog.element!!.show()
            } else {
                ToastUtils.showToast(adapter.context.getString(R.string.no_duihuan_password))
            }
        } else {
            ToastUtils.showToast(adapter.context.getString(R.string.duihuanshuliangbuzu))
        }
    }
}
