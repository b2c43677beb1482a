/*
 * Shows a list of charity tasks and an image banner, both loaded from the server through
 * RetrofitClient with RxScheduler's io-to-main composition. The list and banner load in initData
 * and again on every onResume; pull-to-refresh reloads only the list. Each row's button asks for
 * confirmation through RemindDialog, then getTask posts a claim and opens RenwuDetailActivity with
 * the returned record id. Row taps open the same screen, passing either a record id or a task id
 * depending on canUse. Every subscription is added to the inherited disposable container, and
 * banner autoplay runs from onResume to onStop.
 */
package com.taldalin.bbc.fragment.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.JsonObject
import com.taldalin.bbc.R
import com.taldalin.bbc.activity.RenwuDetailActivity
import com.taldalin.bbc.activity.RenwuJiluActivity
import com.taldalin.bbc.base.BaseFragment
import com.taldalin.bbc.data.BannerList
import com.taldalin.bbc.data.CharityListTwo
import com.taldalin.bbc.dialog.RemindDialog
import com.taldalin.bbc.extensions.gone
import com.taldalin.bbc.extensions.visible
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import com.cytevex.pandatools.net.Response
import com.stx.xhb.xbanner.XBanner
import com.stx.xhb.xbanner.transformers.Transformer
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.HashMap

class ChishanYizhan : BaseFragment() {
    /**
     * Assigned in initView; getListData's success callback calls setList on it, so it must be
     * assigned before that callback runs or access throws UninitializedPropertyAccessException.
     */
    lateinit var cishanAdapter: BaseQuickAdapter<CharityListTwo.mList, BaseViewHolder>
    /**
     * Holds the most recently created confirmation dialog; its own click listener dereferences it
     * with !!, relying on the assignment finishing before show is called.
     */
    var remindDialog: RemindDialog? = null

    override fun getLayoutId() = R.layout.fragment_cishanyizhan

    override fun initData() {
        getListData()
        getBanner()

        // Refreshing reloads only the task list; the banner is reloaded only in onResume.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getListData()
        }
    }

    override fun initView() {
        setOnceClick(requireView().findViewById(R.id.tv_renwu_jilu)) { startActivity(Intent(context, RenwuJiluActivity::class.java)) }

        cishanAdapter = object : BaseQuickAdapter<CharityListTwo.mList, BaseViewHolder>(R.layout.item_cishan_renwu_list) {
            override fun convert(holder: BaseViewHolder, item: CharityListTwo.mList) {
                val position = holder.adapterPosition

                val mainView = holder.getView<LinearLayout>(R.id.main_ll)
                // Backgrounds cycle every three rows by adapter position, for example position 4
                // gives 4 % 3 = 1 and so bg_jigoutuandui.
                when (position % 3) {
                    0 -> mainView.setBackgroundResource(R.drawable.bg_shequ)

                    1 -> mainView.setBackgroundResource(R.drawable.bg_jigoutuandui)
                    else -> mainView.setBackgroundResource(R.drawable.bg_3)
                }

                holder.setText(R.id.tv_shequrenwu, item.title)
                holder.setText(R.id.quest_rewards, item.reward + "   BBC")
                // The instruction text is parsed as HTML, so markup in it is shown as styled text
                // rather than raw tags.
                holder.setText(R.id.tv_name, Html.fromHtml(item.instruction))
                val btnWancheng = holder.getView<TextView>(R.id.btn_wancheng)
                val ifShow = holder.getView<TextView>(R.id.if_show)

                // Only the exact string "0" marks a task as not claimable now; any other value,
                // null included, shows the active claim button and hides the reset notice.
                if (item.canUse == "0") {
                    btnWancheng.setText(R.string.zanbukelingqu)
                    btnWancheng.setBackgroundResource(R.drawable.bg_gray)
                    btnWancheng.setTextColor(Color.parseColor("#FFFFFF"))
                    ifShow.visible()
                    // The notice formats item.duration into a string resource, showing how long
                    // until the task can be taken again.
                    ifShow.text = getString(R.string.renwuchongzhizhong, item.duration)
                } else {
                    btnWancheng.setText(R.string.lingqu_renwu)
                    btnWancheng.setBackgroundResource(R.drawable.bg_circular)
                    btnWancheng.setTextColor(Color.parseColor("#1AB498"))
                    ifShow.gone()
                }

                // The listener is set again on every bind and captures this row's item, so a
                // recycled view acts on the item it currently shows.
                setOnceClick(btnWancheng) {
                    if (item.canUse != "0") {
                        remindDialog = RemindDialog(activity as Activity,
                                View.OnClickListener { v ->
                                    when (v.id) {
                                        // Cancel only closes the dialog, while confirm starts the
                                        // claim request before closing, so the request runs even
                                        // though the dialog is gone.
                                        R.id.cancle -> remindDialog!!.dismiss()
                                        R.id.sure -> {
                                            getTask(item)
                                            remindDialog!!.dismiss()
                                        }
                                    }
                                }, getString(R.string.are_you_sure_about_registration))
                        remindDialog!!.show()
                    } else {
                        toast(getString(R.string.register_again_after_days, item.duration))
                    }
                }
            }
        }

        val rcyView = requireView().findViewById<RecyclerView>(R.id.recycle_view)
        rcyView.adapter = cishanAdapter

        // Row taps branch on canUse like the button does: "0" opens details with recordId and type
        // "list", the same extras getTask sends after a successful claim, while any other value
        // sends the task id with type "unclaimed".
        cishanAdapter.setOnItemClickListener { adapter, view, position ->
            if ((adapter.getItem(position) as CharityListTwo.mList).canUse == "0") {
                startActivity(Intent(activity, RenwuDetailActivity::class.java)
                        .putExtra("charityId", (adapter.getItem(position) as CharityListTwo.mList).recordId)
                        .putExtra("type", "list"))
            } else {
                startActivity(Intent(activity, RenwuDetailActivity::class.java)
                        .putExtra("charityId", (adapter.getItem(position) as CharityListTwo.mList).id)
                        .putExtra("type", "unclaimed"))
            }
        }
    }

    private fun getTask(charityList: CharityListTwo.mList) {
        // Produces a body such as {"charityTaskId":"42"} for id 42; the id is inserted by string
        // concatenation without any escaping.
        val json = "{\"charityTaskId\":\"" + charityList.id + "\"}"
        val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        RetrofitClient.getInstance().api.addTask(body)
                .compose(RxScheduler.Obs_io_main())
                .subscribe(Consumer<Response<JsonObject>> {
                    toast(getString(R.string.mission_claim_successful))

                    // If data has no recordId key, get returns null and asString throws inside
                    // this success consumer, so the detail screen is not opened.
                    val recordId: String = it.data.get("recordId").asString // 把recordId强转为String
                    // 领取成功后进入详情页
                    startActivity(Intent(activity, RenwuDetailActivity::class.java)
                            .putExtra("charityId", recordId)
                            .putExtra("type", "list"))
                }, Consumer<Throwable> { t -> toast(t.message.toString()) })
                .addTo(disposable!!)
    }

    private fun getListData() {
        RetrofitClient.getInstance().api.getCiShanMainList()
                .compose(RxScheduler.Obs_io_main())
                .subscribe(Consumer<Response<CharityListTwo>> {
                    // The spinner is turned off in both the success and error paths, so it stops
                    // whether the request succeeds or fails.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    // setList replaces the whole adapter contents with the server's list rather
                    // than appending to it.
                    cishanAdapter.setList(it.data.list)
                }, Consumer<Throwable> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    toast(it.message.toString())
                })
                .addTo(disposable!!)
    }

    private fun getBanner() {
        ///轮播图
        requireView().findViewById<XBanner>(R.id.banner).setPageTransformer(Transformer.Default)
        requireView().findViewById<XBanner>(R.id.banner).setPageChangeDuration(2000)

        val map = HashMap<String, RequestBody>()
        // The banner request sends a single form part named type with the value "2".
        map["type"] = "2".toRequestBody()

        RetrofitClient.getInstance().api.getAllBanner(map)
                .compose(RxScheduler.Obs_io_main())
                .subscribe(Consumer<Response<BannerList>> {
                    // Collects each entry's imgUrl in server order; setData receives these URLs,
                    // and the adapter loads imgList[position] into each page's ImageView, so page
                    // positions match list indices.
                    val imgList = ArrayList<String>()
                    for (i in 0 until it.data.list.size) {
                        imgList.add(it.data.list[i].imgUrl)
                    }

                    requireView().findViewById<XBanner>(R.id.banner).setData(imgList, null)
                    requireView().findViewById<XBanner>(R.id.banner).setmAdapter(XBanner.XBannerAdapter { _, _, view, position -> Glide.with(_mActivity).load(imgList[position]).into(view as ImageView) })
                }, Consumer<Throwable> { t -> toast(t.message.toString()) })
                .addTo(disposable!!)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume means the canUse states are fetched again after returning from
        // the detail or record screens.
        getListData()
        getBanner()
        requireView().findViewById<XBanner>(R.id.banner).startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        // Autoplay stops here and restarts in onResume, so the banner does not rotate while the
        // fragment is stopped.
        requireView().findViewById<XBanner>(R.id.banner).stopAutoPlay()
    }
}
