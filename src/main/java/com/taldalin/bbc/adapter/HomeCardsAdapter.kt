/*
 * Binds one card row per item and wires its btn_duihuan button to a CardConvertClickListener built
 * for that row.
 */
package com.taldalin.bbc.adapter

import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taldalin.bbc.R
import com.taldalin.bbc.data.HomeCardsDataList
import com.taldalin.bbc.dialog.PayDialog
import com.taldalin.bbc.utils.PrefsUtil
import kotlin.jvm.internal.Ref

class HomeCardsAdapter :
    BaseQuickAdapter<HomeCardsDataList.HomeCardsData, BaseViewHolder>(R.layout.item_home_cards) {

    /**
     * The exchange button gets a CardConvertClickListener with the number still exchangeable
     * (maxHold - userHold) and the saved "convertPassword" flag as they are at binding time.
     */
    override fun convert(holder: BaseViewHolder, item: HomeCardsDataList.HomeCardsData) {
        holder.setText(R.id.tv_card_name, item.cardName)
            .setText(R.id.tv_card_price, item.price)
            .setText(R.id.tv_daily_earning, item.dailyEarning)
            .setText(R.id.tv_earning_cycle, item.earningCycle)
            .setText(R.id.tv_energy_value, item.energyValue)
            .setText(R.id.tv_card_hold, "${item.userHold}/${item.maxHold}")

        // Ref.ObjectRef boxes are passed rather than values, so CardConvertClickListener shares
        // them; the payDialog box starts with a null element.
        val canDuihuanTimes = Ref.ObjectRef<String>()
        // Non-numeric counts become 0: maxHold "5" and userHold "2" give "3", while maxHold "abc"
        // and userHold "2" give "-2".
        canDuihuanTimes.element =
            ((item.maxHold.toIntOrNull() ?: 0) - (item.userHold.toIntOrNull() ?: 0)).toString()
        // A missing setting and a null result both become "false".
        val convertPassword = PrefsUtil.getValue(PrefsUtil.PASSWORD_DUIHUAN, "false") ?: "false"
        val payDialog = Ref.ObjectRef<PayDialog?>()
        holder.getView<Button>(R.id.btn_duihuan).setOnClickListener(
            CardConvertClickListener(this, canDuihuanTimes, convertPassword, payDialog, item)
        )
    }
}
