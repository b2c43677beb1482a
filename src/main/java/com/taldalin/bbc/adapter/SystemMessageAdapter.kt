/*
 * Binds each system message row to its title and creation time; LoadMoreModule gives the adapter
 * its loadMoreModule for paging.
 */
package com.taldalin.bbc.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taldalin.bbc.R
import com.taldalin.bbc.data.HomeMessageDataList

class SystemMessageAdapter :
    BaseQuickAdapter<HomeMessageDataList.HomeMessageData, BaseViewHolder>(R.layout.item_system_message),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: HomeMessageDataList.HomeMessageData) {
        holder.setText(R.id.tv_message_title, item.title)
            .setText(R.id.tv_message_time, item.createTime)
    }
}
