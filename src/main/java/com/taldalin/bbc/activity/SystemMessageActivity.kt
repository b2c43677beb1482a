/*
 * Lists messages in a RecyclerView through SystemMessageAdapter, one page at a time. initData
 * builds the adapter, requests page 1 via getHomeMessageList, and sends item clicks to
 * GonggaoDetailActivity with the tapped record's id. Reaching the end of the list triggers
 * loadMoreData, which fetches the next page and appends it. Both requests share the page counter,
 * messagelist and messageDatalist, and each subscription is added to the activity's disposable.
 */
package com.taldalin.bbc.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.taldalin.bbc.R
import com.taldalin.bbc.adapter.SystemMessageAdapter
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.data.HomeMessageDataList
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import com.cytevex.pandatools.net.Response
import io.reactivex.functions.Consumer

//消息 页面
class SystemMessageActivity : BaseActivity() {
    lateinit var systemMessageAdapter: SystemMessageAdapter
    /**
     * Holds the title of every record loaded so far, in load order; this code only appends to it.
     */
    private var messagelist: ArrayList<String?> = ArrayList()
    private var pageSize = 10
    /**
     * Last page requested: it starts at 1 because getHomeMessageList loads page 1, so the first
     * load-more asks for page 2.
     */
    private var page = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_system_message
    }

    override fun initData() {
        systemMessageAdapter = SystemMessageAdapter()
        getHomeMessageList()
        systemMessageAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty, null))
        systemMessageAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // The safe cast means an item of another type puts a null id into the extra
                // instead of throwing.
                startActivity(
                    Intent(
                        this@SystemMessageActivity,
                        GonggaoDetailActivity::class.java
                    ).putExtra("id", (adapter.getItem(i) as? HomeMessageDataList.HomeMessageData)?.id)
                )
            }

        })
        findViewById<RecyclerView>(R.id.recycler_message).adapter = systemMessageAdapter
        systemMessageAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadMoreData()
            }
        })
    }

    private fun loadMoreData() {
        // The page is advanced before the request and rolled back on failure, so a retry after
        // loadMoreFail asks for the same page again.
        page++
        var map = HashMap<String, String>()
        map["page"] = page.toString()
        map["pageSize"] = pageSize.toString()
        RetrofitClient.getInstance().getApi().getHomeMessage(map)
            .compose(RxScheduler.Obs_io_main()).subscribe(object : Consumer<Response<HomeMessageDataList>> {
                override fun accept(response: Response<HomeMessageDataList>?) {
                    // A short page still counts as success. For example, with pageSize 10, a page
                    // of 4 records is appended and completes normally, and only the next, empty
                    // response ends loading.
                    if (response!!.data.records != null && response.data.records.isNotEmpty()) {
                        // The field is overwritten with this page alone and is not merged with
                        // earlier pages.
                        messageDatalist = response.data
                        for (data in messageDatalist.records) {
                            messagelist.add(data?.title)
                        }
                        systemMessageAdapter.addData(messageDatalist.records)
                        systemMessageAdapter.loadMoreModule.loadMoreComplete()
                    } else {
                        // 没有更多数据，显示加载结束布局
                        systemMessageAdapter.loadMoreModule.loadMoreEnd(false)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable?) {
                    page--
                    systemMessageAdapter.loadMoreModule.loadMoreFail()
                    toast(
                        this@SystemMessageActivity, e?.message.toString()
                    )
                }
            }).addTo(disposable!!)
    }

    private fun getHomeMessageList() {
        var map = HashMap<String, String>()
        // Page 1 is written as a literal, so this call neither reads nor resets the page field.
        map["page"] = "1"
        map["pageSize"] = pageSize.toString()
        RetrofitClient.getInstance().getApi().getHomeMessage(map)
            .compose(RxScheduler.Obs_io_main()).subscribe(object : Consumer<Response<HomeMessageDataList>> {
                override fun accept(response: Response<HomeMessageDataList>?) {
                    messageDatalist = response!!.data
                    for (data in messageDatalist.records) {
                        messagelist.add(data?.title)
                    }
                    // The first page replaces the adapter's contents with setNewInstance, while
                    // later pages are added with addData.
                    systemMessageAdapter.setNewInstance(messageDatalist.records)
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable?) {
                    toast(
                        this@SystemMessageActivity, e?.message.toString()

                    )
                }
            }).addTo(disposable!!)
    }

    /**
     * Declared lateinit, so it can only be read after one of the two success callbacks has
     * assigned it.
     */
    private lateinit var messageDatalist: HomeMessageDataList

    override fun initView() {

    }
}
