/*
 * Fills one member row: display name, id, power number, creation time, level text, auth status
 * text and avatar. Each field goes through orBlank first, so a null field behaves as an empty
 * string in the name fallback and in both code lookups. Level and status codes are matched as
 * strings against fixed values and turned into string resources.
 */
package com.taldalin.bbc.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taldalin.bbc.R
import com.taldalin.bbc.data.LianmengDuiyuanDataArray
import com.taldalin.bbc.utils.StringUtils

/**
 * Member rows of MyLianMengActivity; LoadMoreModule gives the adapter its loadMoreModule for
 * paging.
 */
class MyLianmengDuiyuanAdapter :
    BaseQuickAdapter<LianmengDuiyuanDataArray.LianmengDuiyuanData, BaseViewHolder>(R.layout.item_my_lianmeng_duiyuan),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: LianmengDuiyuanDataArray.LianmengDuiyuanData) {
        val ctx = holder.itemView.context
        // Gson may leave the String fields null, so each is read through orBlank.
        val username = item.username.orBlank()
        val phone = item.phone.orBlank()
        // The name falls back to the masked phone number, then to the placeholder text.
        holder.setText(
            R.id.tv_nickname,
            when {
                username.isNotEmpty() -> username
                phone.isNotEmpty() -> StringUtils.hideMobile(phone)
                else -> ctx.getString(R.string.zanwu)
            }
        )
        holder.setText(R.id.tv_uid, item.id.orBlank())
        holder.setText(R.id.tv_power_num, item.powerNum.orBlank())
        holder.setText(R.id.tv_create_time, item.createTime.orBlank())
        // Only "0" to "5" have their own text; "3" shows sanjicishandashi, and a null level, read
        // as "", shows weizhidengji.
        holder.setText(
            R.id.tv_user_level, when (item.level.orBlank()) {
                "0" -> ctx.getString(R.string.cishanzhiyuanzhe)
                "1" -> ctx.getString(R.string.yijicishandashi)
                "2" -> ctx.getString(R.string.erjicishandashi)
                "3" -> ctx.getString(R.string.sanjicishandashi)
                "4" -> ctx.getString(R.string.sijicishandashi)
                "5" -> ctx.getString(R.string.wujicishandashi)
                else -> ctx.getString(R.string.weizhidengji)
            }
        )
        // A null status falls into the else branch, so it shows renzhengshibai like any unknown
        // code.
        holder.setText(
            R.id.tv_isshiming, when (item.idAuthStatus.orBlank()) {
                "0" -> ctx.getString(R.string.weishiming)
                "1" -> ctx.getString(R.string.yishiming)
                else -> ctx.getString(R.string.renzhengshibai)
            }
        )
        // The default head shows while loading and again if the load fails.
        Glide.with(ctx).load(item.headerUrl.orBlank())
            .placeholder(R.mipmap.ic_default_head).error(R.mipmap.ic_default_head)
            .into(holder.getView<ImageView>(R.id.iv_head))
    }

    private fun String?.orBlank(): String = this ?: ""
}
