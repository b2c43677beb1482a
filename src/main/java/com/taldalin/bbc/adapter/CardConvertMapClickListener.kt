/*
 * Click handler for a card's convert button, built the same way as CardConvertClickListener. It
 * checks the shared remaining count and that convertPassword equals "true". When both hold, it
 * opens a new PayDialog wired to CardConvertMapPwdClick and stores it in the shared payDialog Ref
 * so the callback can close it. Otherwise it shows the matching refusal toast.
 */
package com.taldalin.bbc.adapter

import android.view.View
import com.taldalin.bbc.R
import com.taldalin.bbc.data.HomeCardsDataList
import com.taldalin.bbc.dialog.PayDialog
import com.taldalin.bbc.utils.ToastUtils
import kotlin.jvm.internal.Ref

class CardConvertMapClickListener(
    val adapter: HomeCardsAdapter,
    val canDuihuanTimes: Ref.ObjectRef<String>,
    val convertPassword: String,
    val payDialog: Ref.ObjectRef<PayDialog?>,
    val item: HomeCardsDataList.HomeCardsData
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A non-numeric count string makes toInt throw, and any value of zero or less shows the
        // shortage toast.
        if (canDuihuanTimes.element.toInt() > 0) {
            if (convertPassword == "true") {
                payDialog.element = PayDialog(adapter.context)
                payDialog.element!!.setClickListener(
                    CardConvertMapPwdClick(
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
