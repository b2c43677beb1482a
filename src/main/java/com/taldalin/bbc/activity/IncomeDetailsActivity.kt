/*
 * Shows a paged list of income records and a total income, loaded from the server. initData builds
 * the row adapter, requests the first page, and routes pull-to-refresh and load-more through
 * getList. The shared page counter decides the outcome: refresh sets it to 1, load-more adds one,
 * and getList either replaces or appends to dataList. Each request asks for 20 records.
 */
package com.taldalin.bbc.activity

import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.data.GainRecord
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast

import kotlinx.android.synthetic.main.activity_profit_jilu.*

class IncomeDetailsActivity : BaseActivity() {


    // Holds every row loaded so far. It is cleared only when a page-1 response arrives, and the
    // whole list is passed to the adapter after each response.
    var dataList = ArrayList<GainRecord.DataX>()

    // One-based page number that the next request sends. Callers set it before calling getList.
    var page = 1

    lateinit var recordAdapter: BaseQuickAdapter<GainRecord.DataX, BaseViewHolder>

    override fun getLayoutId(): Int {
        return R.layout.activity_profit_jilu
    }


    override fun initView() {

    }

    override fun initData() {
        recordAdapter =
            object : BaseQuickAdapter<GainRecord.DataX, BaseViewHolder>(R.layout.item_profit_jilu), LoadMoreModule {
                // Binds one record. The income gets a leading plus sign, so "12.5" shows as
                // "+12.5".
                override fun convert(holder: BaseViewHolder, item: GainRecord.DataX) {

                    holder.setText(R.id.tv_profit_account, "+${item.income}")
                    holder.setText(R.id.tv_time, item.incomeTime)

                    val tvStatus = holder.getView<TextView>(R.id.tv_status)
                    // Only the exact string "0" counts as not yet credited. Any other status,
                    // including an empty one, shows as credited in gray.
                    if (item.status == "0") {
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_delete_red))
                        tvStatus.setText(R.string.not_arrive_to_account)
                    } else {
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.gray_font))
                        tvStatus.setText(R.string.asset_yidaozhang)
                    }

                }

            }
        recycle_view.adapter = recordAdapter


        // 请求数据
        getList()

        // Refresh restarts from page 1, so the next successful response clears dataList instead of
        // appending to it.
        swipeRefreshLayout.setOnRefreshListener {
            page = 1
            getList()
        }

        // The page is raised before the request. The failure branch lowers it again when it is
        // above 1.
        recordAdapter.loadMoreModule.setOnLoadMoreListener {
            page += 1
            getList()
        }

    }

    private fun getList() {
        showLoading()

        RetrofitClient.getInstance()
            .api
            .getUserIncomeList(page, 20)
            .compose(RxScheduler.Obs_io_main())
            .subscribe(
                {
                    swipeRefreshLayout.isRefreshing = false
                    dismissLoading()
                    // Every response overwrites the total, including responses with an empty page.
                    total_earnings.text = it.data.totalIncome
                    // An empty page ends paging; an empty first page also drops the old rows.
                    if (it.data.data.isEmpty()) {
                        if (page == 1) { dataList.clear(); recordAdapter.setList(dataList) }
                        recordAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        recordAdapter.loadMoreModule.loadMoreComplete()
                        if (page == 1) {
                            dataList.clear()
                        }
                        dataList.addAll(it.data.data)
                        // setList receives the full accumulated list, so a second page of 20 rows
                        // shows 40 rows.
                        recordAdapter.setList(dataList)
                    }
                },
                {
                    // A failed load-more steps the page back, so the retry asks for the same page.
                    if (page > 1) page -= 1
                    recordAdapter.loadMoreModule.loadMoreFail()

                    swipeRefreshLayout.isRefreshing = false
                    dismissLoading()
                    toast(this, it.message.toString())
                }
            ).addTo(disposable!!)
    }

}
