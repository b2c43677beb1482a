/*
 * Shows the user's cards in a grid, their total income and charity level, and a tag cloud of
 * pending income amounts that can be claimed with one button. initData builds the card adapter and
 * click handlers, then starts two independent requests: getList fills the grid, and getChartData
 * fills the labels and tag cloud and adds each pending entry's id to idList. getCollect posts
 * those ids, then clears idList and reloads both requests. Every request uses
 * RxScheduler.Obs_io_main and is added to the inherited disposable, which must be non-null at
 * subscribe time.
 */
package com.taldalin.bbc.fragment.main

import android.content.Intent
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.taldalin.bbc.R
import com.taldalin.bbc.activity.IncomeDetailsActivity
import com.taldalin.bbc.adapter.TagCloudViewAdapter
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.data.EarnChart
import com.taldalin.bbc.data.MyFaithCard
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import com.cytevex.pandatools.net.Response
import kotlinx.android.synthetic.main.fragment_profit.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class ProfitActivity : BaseActivity() {
    lateinit var profitCardListAdapter: BaseQuickAdapter<MyFaithCard, BaseViewHolder>
    /**
     * Ids of pending income entries, in the order getChartData received them. Each getChartData
     * call appends to this list, and only a successful getCollect clears it.
     */
    var idList = arrayListOf<Int>()

    override fun initView() {}

    override fun initData() {
        StatusBarUtil.setDarkMode(this)

        profitCardListAdapter = object : BaseQuickAdapter<MyFaithCard, BaseViewHolder>(R.layout.item_profit_card_list) {
            override fun convert(holder: BaseViewHolder, item: MyFaithCard) {

                holder.setText(R.id.tv_card, "${item.cardName}  x${item.count}")

                // If the card image fails to load, the fallback drawable is picked by matching
                // cardName against localized string resources. A name that matches none of them
                // gets the generic kuangji drawable.
                Glide.with(this@ProfitActivity).load(item.image)
                        .error(when (item.cardName) {
                            getString(R.string.home_tiyanxinyangka) -> {
                                ContextCompat.getDrawable(this@ProfitActivity, R.drawable.kuangji_a)
                            }
                            getString(R.string.home_jinjiexinyangka) -> {
                                ContextCompat.getDrawable(this@ProfitActivity, R.drawable.kuangji_b)
                            }
                            getString(R.string.home_chujixinyangka) -> {
                                ContextCompat.getDrawable(this@ProfitActivity, R.drawable.kuangji_c)
                            }
                            getString(R.string.home_zhongjixinyangka) -> {
                                ContextCompat.getDrawable(this@ProfitActivity, R.drawable.kuangji_d)
                            }
                            getString(R.string.home_gaojixinyangka) -> {
                                ContextCompat.getDrawable(this@ProfitActivity, R.drawable.kuangji_e_senior)
                            }
                            else -> {
                                ContextCompat.getDrawable(this@ProfitActivity, R.drawable.kuangji)
                            }

                        })
                        .into(holder.getView<ImageView>(R.id.iv_card))
            }
        }
        // Three cards per row.
        recycle_view.layoutManager = GridLayoutManager(this, 3)
        recycle_view.adapter = profitCardListAdapter

        tv_kuangjishouyi.setOnceClick {
            startActivity(Intent(this, IncomeDetailsActivity::class.java))
        }

        ic_back.setOnClickListener {
            finish()
        }

        btn_yijianshouqu.setOnceClick {
            // An empty list means there are no pending entries yet, so a toast is shown instead of
            // sending an empty claim.
            if (idList.isNotEmpty()) {
                getCollect()
            } else {
                toast(this, R.string.no_income_draw_time)
            }
        }

        // Both requests start at once, and neither waits for the other, so they can finish in
        // either order.
        getList()
        getChartData()
    }

    override fun getLayoutId(): Int = R.layout.fragment_profit

    private fun getChartData() {
        RetrofitClient.getInstance().api.getUserCanGetIncome()
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                        { rs: Response<EarnChart> ->
                            tv_leijishouyi.text = rs.data.totalIncome

                            // Levels 0 to 4 each map to their own label. Any other value, such as
                            // 5 or -1, shows the unknown-level string.
                            when (rs.data.level) {
                                0 -> tv_cishan_level.text = getString(R.string.cishanzhiyuanzhe)
                                1 -> tv_cishan_level.text = getString(R.string.yijicishandashi)
                                2 -> tv_cishan_level.text = getString(R.string.erjicishandashi)
                                3 -> tv_cishan_level.text = getString(R.string.sanjicishandashi)
                                4 -> tv_cishan_level.text = getString(R.string.sijicishandashi)
                                else -> {
                                    tv_cishan_level.text = getString(R.string.weizhidengji)
                                }
                            }

                            val datas = arrayListOf<String>()
                            // A null list leaves datas empty and idList unchanged. Otherwise each
                            // income string and its id are added at the same position, so tag
                            // order follows id order.
                            rs.data.list?.run {
                                for (i in 0 until size) {
                                    datas.add(get(i).income)
                                    idList.add(get(i).id)
                                }
                            }

                            val adapter = TagCloudViewAdapter(datas)
                            tag_cloud.adapter = adapter
                        }, {
                    // it.message is nullable, and toString() turns a null message into the text
                    // "null".
                    toast(this, it.message.toString())
                }
                ).addTo(disposable!!)
    }


    private fun getCollect() {
        //{"income":[520,1314]}
        val json = Gson().toJson(idList)
        // The body is built by string concatenation around Gson's JSON array of idList. The
        // "income" key is literal text here, not a serialized field.
        val body = "{\"income\":".plus(json).plus("}")
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        RetrofitClient.getInstance().api.receiveIncome(body)
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                        { rs: Response<Any> ->
                            toast(this, getString(R.string.get_success))
                            // Clearing first means the getChartData call below refills idList only
                            // with entries that are still pending. Without it, ids that were just
                            // claimed would remain and be sent again.
                            idList.clear()
                            getChartData()
                            getList()
                        }, {
                    toast(this, it.message.toString())
                }
                ).addTo(disposable!!)
    }

    private fun getList() {
        RetrofitClient.getInstance().api.getlistByUser().compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // setList replaces the adapter's whole data set, so a reload after claiming
                    // shows the server's current cards rather than adding to them.
                    profitCardListAdapter.setList(it.data)
                }, {
                    toast(this, it.message.toString())
                }).addTo(disposable!!)
    }
}
