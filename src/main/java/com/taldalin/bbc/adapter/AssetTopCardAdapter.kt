/*
 * Binds one wallet row per item: symbol, normal and locked balances, and the CNY estimate with a
 * "≈ ¥" prefix, then points the tv_zhuanru and tv_zhuanchu buttons at activities picked by the
 * symbol.
 */
package com.taldalin.bbc.adapter

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taldalin.bbc.R
import com.taldalin.bbc.activity.AssetZhuanchuActivity
import com.taldalin.bbc.activity.AssetZhuanruActivity
import com.taldalin.bbc.activity.TRXZhuanchuActivity
import com.taldalin.bbc.activity.TRXZhuanruActivity
import com.taldalin.bbc.data.MyAssetInfo

/**
 * 资产页顶部的钱包卡片（BBC、TRX 各一张），每张卡带转入、转出入口。
 */
class AssetTopCardAdapter :
    BaseQuickAdapter<MyAssetInfo.MyAssetData.CashWalletListData, BaseViewHolder>(R.layout.item_asset_top_card) {

    override fun convert(holder: BaseViewHolder, item: MyAssetInfo.MyAssetData.CashWalletListData) {
        holder.setText(R.id.tv_coin_symbol, item.coinSymbol)
        holder.setText(R.id.tv_normal_balance, item.normalBalance)
        holder.setText(R.id.tv_lock_balance, item.lockBalance)
        holder.setText(R.id.tv_total_cny, "≈ ¥" + item.totalCNY)

        // The TRX wallet opens the TRX screens; any other wallet opens the BBC ones.
        val isTRX = item.coinSymbol == "TRX"
        // The match is exact and case-sensitive, so a symbol of "trx" opens AssetZhuanruActivity.
        // Listeners are set again on each bind because rows are recycled.
        holder.getView<View>(R.id.tv_zhuanru).setOnClickListener {
            val target = if (isTRX) TRXZhuanruActivity::class.java else AssetZhuanruActivity::class.java
            it.context.startActivity(Intent(it.context, target))
        }
        holder.getView<View>(R.id.tv_zhuanchu).setOnClickListener {
            val target = if (isTRX) TRXZhuanchuActivity::class.java else AssetZhuanchuActivity::class.java
            it.context.startActivity(Intent(it.context, target))
        }
    }
}
