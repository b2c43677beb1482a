/*
 * Shows the user's team screen: a summary card, the user's inviter, and a paged, filterable list
 * of team members, all loaded through Retrofit with RxJava subscriptions added to the activity's
 * disposable. initView builds three bottom dialogs and wires the tab, filter and inviter clicks.
 * initData attaches the adapter, then requests the card and the first page of members.
 * getDuiyuanList restarts at page 1 and replaces the list, while getLoadMoreDuiyuanList appends
 * the next page; both read the shared page, pageSize, direct and idAuthStatus state. The card
 * response fills the myInviter fields that the inviter dialog reads when it is opened.
 */
package com.taldalin.bbc.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.taldalin.bbc.R
import com.taldalin.bbc.adapter.MyLianmengDuiyuanAdapter
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.data.LianmengDuiyuanDataArray
import com.taldalin.bbc.data.MyLianmengData
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.utils.StringUtils
import com.taldalin.bbc.view.CircleImageView
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import kotlinx.android.synthetic.main.activity_my_lian_meng.*
import java.util.ArrayList
import java.util.HashMap

class MyLianMengActivity : BaseActivity() {


    /**
     * Bottom sheets built by initShaixuanDialog and initPaixuDialog; initView reads their window
     * attributes right after building them, so they must exist before that point.
     */
    lateinit var shaixuanDialog: Dialog
    lateinit var paixuDialog: Dialog

    //我的盟员adapter
    lateinit var myLianmengDuiyuanAdapter: MyLianmengDuiyuanAdapter

    // 我的盟员列表
    var lianmengDuiyuanDataList = ArrayList<LianmengDuiyuanDataArray.LianmengDuiyuanData>()

    // 我的盟员数据列表
    lateinit var lianmengDuiyuanDataArray: LianmengDuiyuanDataArray

    // 我的联盟卡片数据
    lateinit var myLianmengDetail: MyLianmengData

    // 我的邀请人id
    var myInviterUid = ""
    /**
     * Inviter details copied from the card response by getHomeCardsList. An empty string means the
     * value is absent, and the inviter dialog falls back to placeholder strings in that case.
     */
    var myInviterInviteCode = ""
    var myInviterNickname = ""
    var myInviterLevel = ""
    var myInviterShiming = ""
    var myInviterHeadImg = ""
    var myInviterPhone = ""
    /**
     * Current page, counted from 1. getDuiyuanList resets it to 1 and each load-more request
     * advances it by one, so after a refresh and two successful scrolls it is 3.
     */
    var page = 1
    var pageSize = 10

    /**
     * Sent as the direct request parameter. It holds ZHITUI or ERDAI and is switched by the two
     * tab labels.
     */
    var direct = ZHITUI
    /**
     * Filter sent as idAuthStatus. When it is empty the key is left out of the request; otherwise
     * it is "1" or "0", as chosen in the filter dialog.
     */
    var idAuthStatus = ""

    /**
     * Views inside the inviter dialog, bound by initYaoqingrenDialog and rewritten each time the
     * inviter row is clicked.
     */
    lateinit var tv_yaoqingren_uid: TextView
    lateinit var tv_yaoqingren_nickname: TextView
    lateinit var tv_yaoqingren_isshiming: TextView
    lateinit var tv_yaoqingren_user_level: TextView
    lateinit var iv_yaoqingren_head: CircleImageView


    lateinit var yaoqingrenDialog: Dialog

    override fun getLayoutId(): Int = R.layout.activity_my_lian_meng

    /**
     * Attaches the adapter over lianmengDuiyuanDataList with an empty-state layout.
     * Pull-to-refresh, tab switches and filter changes all go through getDuiyuanList; reaching the
     * end of the list triggers getLoadMoreDuiyuanList.
     */
    override fun initData() {
        myLianmengDuiyuanAdapter = MyLianmengDuiyuanAdapter()
        recycler_view.adapter = myLianmengDuiyuanAdapter
        myLianmengDuiyuanAdapter.setEmptyView(R.layout.layout_empty)
        myLianmengDuiyuanAdapter.setNewInstance(lianmengDuiyuanDataList)
        swipe.setColorSchemeResources(R.color.main_color)
        swipe.setOnRefreshListener {
            //刷新数据
            getDuiyuanList()
        }
        //首先请求首页卡片
        getHomeCardsList()
        //再请求我的盟员列表
        getDuiyuanList()
        //加载
        myLianmengDuiyuanAdapter.loadMoreModule.setOnLoadMoreListener {
            getLoadMoreDuiyuanList()
        }

    }

    /**
     * The three dialog initialisers must run first, because the window attributes below are read
     * from their windows with !!.
     */
    override fun initView() {
        initShaixuanDialog()
        initPaixuDialog()
        initYaoqingrenDialog()
        val wm = this.windowManager
        // Full display width in pixels, so the filter and sort sheets span the screen.
        val width = wm.defaultDisplay.width
        val shaixuanAttributes = shaixuanDialog.window!!.attributes
        val paixuAttributes = paixuDialog.window!!.attributes
        val yaoqingrenAttributes = yaoqingrenDialog.window!!.attributes
        shaixuanAttributes.width = width
        paixuAttributes.width = width
        // Example: on a 1080-pixel display the inviter card gets (1080 * 0.95).toInt() = 1026
        // pixels and a y offset of 20. These attribute objects are captured once here and
        // reapplied after every show().
        yaoqingrenAttributes.width = (width * 0.95f).toInt()
        yaoqingrenAttributes.y = 20
        iv_shaixuan.setOnceClick {
            shaixuanDialog.show()
            val window = shaixuanDialog.window
            if (window != null) {
                window.attributes = shaixuanAttributes
            }
        }
        iv_paixu.setOnceClick {
            paixuDialog.show()
            val window = paixuDialog.window
            if (window != null) {
                window.attributes = paixuAttributes
            }
        }
        ll_my_yaoqingren.setOnceClick {
            // An empty uid means the card had no inviter or has not loaded yet, so only a toast is
            // shown.
            if (myInviterUid != "") {
                yaoqingrenDialog.show()
                val window = yaoqingrenDialog.window
                if (window != null) {
                    window.attributes = yaoqingrenAttributes
                }
                tv_yaoqingren_uid.text = myInviterUid

                // The name falls back in this order: nickname, then the phone number passed
                // through StringUtils.hideMobile, then the placeholder string.
                tv_yaoqingren_nickname.text = if (myInviterNickname != "") {
                    myInviterNickname
                } else {
                    if (myInviterPhone != "") {
                        StringUtils.hideMobile(myInviterPhone)
                    } else {
                        getString(R.string.zanwu)
                    }
                }

                // "0" and "1" map to their own strings. Any other value, including an empty one,
                // shows the third string.
                tv_yaoqingren_isshiming.text = when (myInviterShiming) {
                    "0" -> getString(R.string.weishiming)
                    "1" -> getString(R.string.yishiming)
                    else -> getString(R.string.renzhengshibai)
                }
                // Placeholder and error both use the default head, so an empty URL, as stored when
                // the inviter has none, still shows an image.
                Glide.with(this).load(myInviterHeadImg).placeholder(R.mipmap.ic_default_head)
                    .error(R.mipmap.ic_default_head).into(iv_yaoqingren_head)
                // Levels "0" through "5" each have their own string; anything else gets the
                // fallback string.
                tv_yaoqingren_user_level.text = when (myInviterLevel) {
                    "0" -> getString(R.string.cishanzhiyuanzhe)
                    "1" -> getString(R.string.yijicishandashi)
                    "2" -> getString(R.string.erjicishandashi)
                    "3" -> getString(R.string.sanjicishandashi)
                    "4" -> getString(R.string.sijicishandashi)
                    "5" -> getString(R.string.wujicishandashi)
                    else -> getString(R.string.weizhidengji)
                }
            } else {
                this.toast(R.string.zanwu)
            }
        }
        // Tab switch: the chosen label becomes 16sp bold, the other becomes 13sp regular, and the
        // list reloads from page 1. Clicking the tab that is already selected does nothing,
        // because of the direct check.
        tv_zhituiduiyuan.setOnceClick {
            if (direct == ERDAI) {
                tv_zhituiduiyuan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                tv_zhituiduiyuan.typeface = Typeface.DEFAULT_BOLD
                tv_erdaiduiyuan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                tv_erdaiduiyuan.typeface = Typeface.DEFAULT
                direct = ZHITUI
                getDuiyuanList()
            }
        }
        // Mirror of the tab above, moving direct from ZHITUI to ERDAI.
        tv_erdaiduiyuan.setOnceClick {
            if (direct == ZHITUI) {
                tv_zhituiduiyuan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                tv_zhituiduiyuan.typeface = Typeface.DEFAULT
                tv_erdaiduiyuan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                tv_erdaiduiyuan.typeface = Typeface.DEFAULT_BOLD
                direct = ERDAI
                getDuiyuanList()
            }
        }
    }


    /**
     * 加载更多盟友列表
     */

    private fun getLoadMoreDuiyuanList() {
        // Advanced before the request map is built, so the request asks for the next page; for
        // example, page 1 becomes 2.
        page += 1
        val map: MutableMap<String, String> = HashMap()
        map["page"] = page.toString()
        map["pageSize"] = pageSize.toString()
        map["direct"] = direct
        // Uses the same filter rule as getDuiyuanList, so the appended pages match the first page.
        if (idAuthStatus != "") {
            map["idAuthStatus"] = idAuthStatus
        }
        RetrofitClient.getInstance().api.getMyLianmengDuiyuan(map)
            .compose(RxScheduler.Obs_io_main()).subscribe({

                // A null or empty page is reported to the load-more module as the end of the data.
                if (it.data.records != null && it.data.records.size > 0) {
                    val myLianmengDataList = it.data.records

                    // The records are added both to the local list and to the adapter. The module
                    // is then told that this page finished, so it can ask for the next one.
                    lianmengDuiyuanDataList.addAll(myLianmengDataList)
                    myLianmengDuiyuanAdapter.addData(myLianmengDataList)
                    myLianmengDuiyuanAdapter.notifyDataSetChanged()
                    myLianmengDuiyuanAdapter.loadMoreModule.loadMoreComplete();
                } else {
                    myLianmengDuiyuanAdapter.loadMoreModule.loadMoreEnd();
                }
            }, {
                // 请求失败时回退页码，重试时重新加载同一页
                page -= 1
                this.toast(it.message.toString())
                myLianmengDuiyuanAdapter.loadMoreModule.loadMoreFail();
            }).addTo(disposable!!)
    }

    /**
     * 获取首页卡片
     */
    private fun getHomeCardsList() {
        // Card request, made once from initData. Besides the summary counts it supplies the
        // inviter state that the inviter click depends on.
        RetrofitClient.getInstance().api.getMyLianmengDetail()
            .compose(RxScheduler.Obs_io_main()).subscribe({
                myLianmengDetail = it.data
                team_nengliangzhi.text = myLianmengDetail.teamPowerNum
                team_zongrenshu.text = myLianmengDetail.teamSize
                tv_shimingzongrenshu.text = myLianmengDetail.teamIdAuthSize
                // myPowerNum is written only when it is non-null; the other counts are written
                // directly.
                if (myLianmengDetail.myPowerNum != null) {
                    tv_my_nengliangzhi.text = myLianmengDetail.myPowerNum
                }
                tv_jinrihuoyuedu.text = myLianmengDetail.todayLiveness
                // When an inviter exists, the uid is always taken. The invite code and username
                // replace the stored value only when they are non-null and non-empty. A missing
                // head URL or phone becomes an empty string.
                if (myLianmengDetail.invitePerson != null) {
                    myInviterUid = myLianmengDetail.invitePerson!!.id
                    if (myLianmengDetail.invitePerson!!.inviteCode != null && myLianmengDetail.invitePerson!!.inviteCode != "") {
                        myInviterInviteCode = myLianmengDetail.invitePerson!!.inviteCode
                    }
                    if (myLianmengDetail.invitePerson!!.username != null && myLianmengDetail.invitePerson!!.username != "") {
                        myInviterNickname = myLianmengDetail.invitePerson!!.username
                    }
                    myInviterLevel = myLianmengDetail.invitePerson!!.level
                    myInviterShiming = myLianmengDetail.invitePerson!!.idAuthStatus
                    myInviterHeadImg =
                        if (myLianmengDetail.invitePerson!!.headerUrl != null) myLianmengDetail.invitePerson!!.headerUrl else ""
                    myInviterPhone =
                        if (myLianmengDetail.invitePerson!!.phone != null) myLianmengDetail.invitePerson!!.phone else ""

                    // The inviter row shows the invite code, or the placeholder string when the
                    // code is empty.
                    if (myInviterInviteCode != "") {
                        tv_my_yaoqingren.text = myInviterInviteCode
                    } else {
                        tv_my_yaoqingren.text = getString(R.string.zanwu)
                    }
                } else {
                    // Without an inviter, only phone and head URL are cleared; the uid keeps its
                    // earlier value, which is empty on the first load.
                    tv_my_yaoqingren.text = getString(R.string.zanwu)
                    myInviterPhone = ""
                    myInviterHeadImg = ""
                }
            }, {
                // On failure the inviter uid stays as it was, so on a first load the inviter click
                // only shows its toast.
                this.toast(it.message.toString())
            }).addTo(disposable!!)
    }

    /**
     * 获取盟员列表
     */
    private fun getDuiyuanList() {
        // Shows the refresh indicator and resets page to 1, so the next load-more asks for page 2.
        swipe.isRefreshing = true
        page = 1
        val map: MutableMap<String, String> = HashMap()
        map["page"] = page.toString()
        map["pageSize"] = pageSize.toString()
        map["direct"] = direct
        if (idAuthStatus != "") {
            map["idAuthStatus"] = idAuthStatus
        }
        RetrofitClient.getInstance().api.getMyLianmengDuiyuan(map)
            .compose(RxScheduler.Obs_io_main()).subscribe({
                // Null records leave the current list untouched. A non-null list, even an empty
                // one, replaces it, so the empty view can appear.
                if (it.data.records != null) {
                    val myLianmengDataList = it.data.records
                    // The local list is cleared and the adapter's data reset before both receive
                    // the records. This makes a refresh, tab switch or filter change replace the
                    // list instead of appending to it.
                    lianmengDuiyuanDataList.clear()
                    myLianmengDuiyuanAdapter.setNewInstance(null)
                    lianmengDuiyuanDataList.addAll(myLianmengDataList)
                    myLianmengDuiyuanAdapter.addData(myLianmengDataList)
                    myLianmengDuiyuanAdapter.notifyDataSetChanged()
                }
                // The indicator is stopped on success and on failure alike.
                if (swipe.isRefreshing) {
                    swipe.isRefreshing = false
                }
            }, {
                this.toast(it.message.toString())
                if (swipe.isRefreshing) {
                    swipe.isRefreshing = false
                }
            }).addTo(disposable!!)
    }

    /**
     * 盟员筛选卡片
     */
    @SuppressLint("InflateParams")
    fun initShaixuanDialog() {
        // Filter sheet anchored to the bottom of the screen with the ActionSheetDialogStyle
        // animation. InflateParams is suppressed because the layout is inflated with no parent.
        shaixuanDialog = Dialog(this, R.style.Theme_Design_BottomSheetDialog)
        val inflate = LayoutInflater.from(this)
            .inflate(R.layout.dialog_lianmengduiyuan_shaixuan, null)
        shaixuanDialog.setContentView(inflate)
        val dialogWindow: Window? = shaixuanDialog.window
        dialogWindow?.setGravity(Gravity.BOTTOM)

        dialogWindow?.setWindowAnimations(R.style.ActionSheetDialogStyle)
        val tv_quanbu = inflate.findViewById<TextView>(R.id.tv_quanbu)
        val tv_yishiming = inflate.findViewById<TextView>(R.id.tv_yishiming)
        val tv_weishiming = inflate.findViewById<TextView>(R.id.tv_weishiming)
        // Each option turns its own label blue_font and the other two black_font2020. It stores
        // its idAuthStatus value (empty, "1" or "0"), reloads from page 1 and closes the sheet.
        tv_quanbu.setOnceClick {
            tv_yishiming.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_weishiming.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(this, R.color.blue_font))
            idAuthStatus = ""
            getDuiyuanList()
            shaixuanDialog.dismiss()
        }
        tv_yishiming.setOnceClick {

            tv_yishiming.setTextColor(ContextCompat.getColor(this, R.color.blue_font))
            tv_weishiming.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            idAuthStatus = "1"
            getDuiyuanList()
            shaixuanDialog.dismiss()
        }
        tv_weishiming.setOnceClick {
            tv_yishiming.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_weishiming.setTextColor(ContextCompat.getColor(this, R.color.blue_font))
            tv_quanbu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            idAuthStatus = "0"
            getDuiyuanList()
            shaixuanDialog.dismiss()
        }
    }

    /**
     * 我的邀请人
     */
    @SuppressLint("InflateParams")
    fun initYaoqingrenDialog() {
        // Built the same way as the filter sheet. The five views are kept in fields so the inviter
        // click can fill them each time the sheet opens.
        yaoqingrenDialog = Dialog(this, R.style.Theme_Design_BottomSheetDialog)
        val inflate =
            LayoutInflater.from(this).inflate(R.layout.dialog_my_yaoqingren_card, null)
        yaoqingrenDialog.setContentView(inflate)
        val dialogWindow: Window? = yaoqingrenDialog.window
        dialogWindow?.setGravity(Gravity.BOTTOM)

        dialogWindow?.setWindowAnimations(R.style.ActionSheetDialogStyle)
        tv_yaoqingren_uid = inflate.findViewById(R.id.tv_uid)
        tv_yaoqingren_nickname = inflate.findViewById(R.id.tv_nickname)
        tv_yaoqingren_isshiming = inflate.findViewById(R.id.tv_isshiming)
        tv_yaoqingren_user_level = inflate.findViewById(R.id.tv_user_level)
        iv_yaoqingren_head = inflate.findViewById(R.id.iv_head)
    }

    /**
     * 我的盟员排序卡片
     */
    @SuppressLint("InflateParams")
    fun initPaixuDialog() {
        // Sort sheet, built the same way as the filter sheet, with four options.
        paixuDialog = Dialog(this, R.style.Theme_Design_BottomSheetDialog)
        val inflate = LayoutInflater.from(this)
            .inflate(R.layout.dialog_lianmengduiyuan_paixu, null)
        paixuDialog.setContentView(inflate)
        val dialogWindow: Window? = paixuDialog.window
        dialogWindow?.setGravity(Gravity.BOTTOM)

        dialogWindow?.setWindowAnimations(R.style.ActionSheetDialogStyle)
        val tv_time_daoxu = inflate.findViewById<TextView>(R.id.tv_time_daoxu)
        val tv_time_zhengxu = inflate.findViewById<TextView>(R.id.tv_time_zhengxu)
        val tv_level_daoxu = inflate.findViewById<TextView>(R.id.tv_level_daoxu)
        val tv_level_zhengxu = inflate.findViewById<TextView>(R.id.tv_level_zhengxu)

        // Each sort option turns its own label blue_font and the other three black_font2020, then
        // closes the sheet.
        tv_time_daoxu.setOnceClick {
            tv_time_zhengxu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_level_daoxu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_level_zhengxu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_time_daoxu.setTextColor(ContextCompat.getColor(this, R.color.blue_font))
            paixuDialog.dismiss()
        }
        tv_time_zhengxu.setOnceClick {
            tv_time_zhengxu.setTextColor(ContextCompat.getColor(this, R.color.blue_font))
            tv_level_daoxu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_time_daoxu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_level_zhengxu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            paixuDialog.dismiss()
        }
        tv_level_daoxu.setOnceClick {
            tv_time_zhengxu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_level_daoxu.setTextColor(ContextCompat.getColor(this, R.color.blue_font))
            tv_time_daoxu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_level_zhengxu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            paixuDialog.dismiss()
        }
        tv_level_zhengxu.setOnceClick {
            tv_time_zhengxu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_level_daoxu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_time_daoxu.setTextColor(ContextCompat.getColor(this, R.color.black_font2020))
            tv_level_zhengxu.setTextColor(ContextCompat.getColor(this, R.color.blue_font))
            paixuDialog.dismiss()
        }
    }

    /**
     * Kept as text rather than Boolean because the request map holds only strings; direct starts
     * at ZHITUI.
     */
    companion object {
        const val ZHITUI = "true"
        const val ERDAI = "false"
    }


}
