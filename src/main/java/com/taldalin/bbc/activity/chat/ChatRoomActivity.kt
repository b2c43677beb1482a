/*
 * Activity that gives BaseActivity the chat room layout and holds a list of RenwuJiluData with an
 * adapter field for it, while its view and data hooks do nothing.
 */
package com.taldalin.bbc.activity.chat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.data.RenwuJiluData

class ChatRoomActivity : BaseActivity() {
    val renwuJiluDataList = ArrayList<RenwuJiluData>()
    /**
     * Being lateinit, reading this before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cishanAdapter: BaseQuickAdapter<RenwuJiluData, BaseViewHolder>
    override fun getLayoutId(): Int = R.layout.activity_chat_room
    override fun initView() {

    }

    override fun initData() {

    }
}
