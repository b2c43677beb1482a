/*
 * Binds asset records to item_asset_list rows. Scene, amount and time are copied straight into
 * text views, and the status code picks one of five status labels. LoadMoreModule adds the
 * library's load-more support so further pages can be appended to this adapter.
 */
package com.taldalin.bbc.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taldalin.bbc.R
import com.taldalin.bbc.data.AssetList

class AssetListAdapter() :
    BaseQuickAdapter<AssetList.Asset.AssetListData, BaseViewHolder>(R.layout.item_asset_list),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: AssetList.Asset.AssetListData) {
        val tv_changhe =holder.getView<TextView>(R.id.tv_changhe)
        val tv_shuliang=holder.getView<TextView>(R.id.tv_shuliang)
        val tv_zhuangtai =holder.getView<TextView>(R.id.tv_zhuangtai)
        val tv_shijian = holder.getView<TextView>(R.id.tv_shijian)
        tv_changhe.text = item?.scene
        tv_shuliang.text = item?.amount
        tv_shijian.text = item?.ctime
        // Only the codes "0" to "4" set a label. Any other value leaves tv_zhuangtai unchanged, so
        // a recycled row keeps whatever label it showed before.
        when(item.status){
            "0" ->{
                tv_zhuangtai.setText(R.string.weidaozhang)
            }
            "1" ->{
                tv_zhuangtai.setText(R.string.yidaozhang)
            }
            "2" ->{
                tv_zhuangtai.setText(R.string.zhuanchuzhong)
            }
            "3" ->{
                tv_zhuangtai.setText(R.string.shenhezhong)
            }
            "4" ->{
                tv_zhuangtai.setText(R.string.beibohui)
            }
        }

    }
}
