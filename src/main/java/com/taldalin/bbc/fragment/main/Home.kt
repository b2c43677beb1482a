/*
 * Builds the home screen: a card list, an image banner, a vertically scrolling notice line and two
 * popup windows, a personal menu and a language picker. initView wires the list adapter, the
 * notice scroller and pull-to-refresh, and initData wires the tiles and builds both popups.
 * onResume does the loading. It fires three independent network requests, restarts the banner and
 * refills the personal menu from PrefsUtil. It also fetches the user profile when a token is
 * stored. The labels onResume writes to are looked up inside personalWindowView, so initData must
 * have run first or those lateinit fields throw. Every request is added to the base fragment's
 * disposable container and reports errors as a toast.
 */
package com.taldalin.bbc.fragment.main

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.taldalin.bbc.R
import com.taldalin.bbc.activity.EditXinxiActivity
import com.taldalin.bbc.activity.GonggaoDetailActivity
import com.taldalin.bbc.activity.MyLianMengActivity
import com.taldalin.bbc.activity.PersonalXinxiActivity
import com.taldalin.bbc.activity.SettingActivity
import com.taldalin.bbc.activity.SharePictureActivity
import com.taldalin.bbc.activity.SystemMessageActivity
import com.taldalin.bbc.activity.WhiteBookActivity
import com.taldalin.bbc.adapter.HomeCardsAdapter
import com.taldalin.bbc.base.BaseFragment
import com.taldalin.bbc.data.HomeCardsDataList
import com.taldalin.bbc.data.HomeMessageDataList
import com.taldalin.bbc.manager.LoginManager
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.utils.ScreenUtils
import com.taldalin.bbc.utils.UIUtils
import com.taldalin.bbc.view.CircleImageView
import com.taldalin.bbc.widget.VerticalTextviewMessageScroll
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import com.cytevex.pandatools.net.Response
import com.stx.xhb.xbanner.XBanner
import com.stx.xhb.xbanner.transformers.Transformer

import io.reactivex.functions.Consumer

import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class Home : BaseFragment() {
    /**
     * TYPE and NICKNAME are sent as the extra key and value when the nickname label opens
     * EditXinxiActivity.
     */
    companion object {
        private const val EMAIL = "email"
        private const val NICKNAME = "nickname"
        private const val TYPE = "type"
    }

    //首页消息公告
    private lateinit var messageDatalist: HomeMessageDataList

    //首页卡片列表
    private lateinit var homeCardsDataList: ArrayList<HomeCardsDataList.HomeCardsData>
    private lateinit var homeCardsAdapter: HomeCardsAdapter
    private var homeCardsData: HomeCardsDataList.HomeCardsData? = null
    /**
     * Root of the inflated personal menu; it and every menu view below are assigned only in
     * personalWindowView and are reused for the life of the fragment.
     */
    lateinit var popupWindow_view: View
    lateinit var ll_gerenziliao: LinearLayout
    lateinit var iv_head: ImageView
    lateinit var tv_account: TextView
    lateinit var tv_nickname_value: TextView
    lateinit var ll_wodelianmeng: LinearLayout
    lateinit var ll_xianshihuodong: LinearLayout
    lateinit var ll_dizhibu: LinearLayout
    lateinit var ll_yaoqinghaoyou: LinearLayout
    lateinit var ll_lianxikefu: LinearLayout
    lateinit var ll_baipishu: LinearLayout
    lateinit var ll_shezhi: LinearLayout
    lateinit var switch: Switch
    lateinit var iv_day_night_icon: ImageView

    //点击展示语言选择控件
    lateinit var selectLanguagePopupView: View

    // 语言选择控件
    lateinit var ll_chinese: LinearLayout
    lateinit var ll_english: LinearLayout
    lateinit var ll_korean: LinearLayout
    /**
     * Built by personalWindow from popupWindow_view; the avatar click force-unwraps it, so it must
     * be created before that click can happen.
     */
    var personalPopupWindow: PopupWindow? = null

    //语言选择窗口
    private var languageSelectPopupWindow: PopupWindow? = null
    override fun getLayoutId(): Int = R.layout.fragment_home

    /**
     * Titles handed to the notice scroller, rebuilt from scratch on each successful notice
     * response; entries may be null because a record's title is nullable.
     */
    private var messagelist: ArrayList<String?> = ArrayList()

    /**
     * Records whether startAutoScroll has already been called, so repeated refreshes start the
     * scroller once and an empty response can stop it and allow a later restart.
     */
    var isMessageScrolling = false

    /**
     * Runs before initData: it creates the adapter the card request later fills, and configures
     * the notice scroller before any titles exist.
     */
    override fun initView() {
        homeCardsDataList = ArrayList()
        homeCardsAdapter = HomeCardsAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_home_cards)
            .setAdapter(homeCardsAdapter)

        //轮播消息
        requireView().findViewById<VerticalTextviewMessageScroll>(R.id.scroll_message).setText(
            12f, 0,
            ContextCompat.getColor(context!!, R.color.c_black_font)
        )
        requireView().findViewById<VerticalTextviewMessageScroll>(R.id.scroll_message)
            .setTextStillTime(3000)
        requireView().findViewById<VerticalTextviewMessageScroll>(R.id.scroll_message)
            .setAnimTime(500)
        // Clicks on a notice line open its detail screen, passing the record id.
        requireView().findViewById<VerticalTextviewMessageScroll>(R.id.scroll_message)
            .setOnItemClickListener {
                // The clicked index is used against messageDatalist.records, which lines up with
                // messagelist only while every record contributed exactly one title; the
                // placeholder line, or a tap before any notices arrived, opens nothing.
                if (!this::messageDatalist.isInitialized || it >= messageDatalist.records.size) return@setOnItemClickListener
                startActivity(
                    Intent(
                        context,
                        GonggaoDetailActivity::class.java
                    ).putExtra("id", messageDatalist.records[it].id)
                )
            }

        requireView().findViewById<ImageView>(R.id.message_all).setOnceClick {
            startActivity(Intent(context,SystemMessageActivity::class.java))
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
            .setColorSchemeResources(R.color.main_color)
        // A pull re-runs onResume, which re-issues all three home requests; only the card
        // request's callbacks turn the spinner off, on success or on error.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            this.onResume()
        }
    }

    /**
     * The first group of tiles has no screen yet and only shows the same "coming soon" toast.
     */
    override fun initData() {
        requireView().findViewById<LinearLayout>(R.id.ll_chat).setOnceClick {
            toast(R.string.jingqingqidai)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_zhiyuanzhe).setOnceClick {
            toast(R.string.jingqingqidai)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_paihang).setOnceClick {
            toast(R.string.jingqingqidai)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_jinjiqiuzhu).setOnceClick {
            toast(R.string.jingqingqidai)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_fupin).setOnceClick {
            toast(R.string.jingqingqidai)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_liulang).setOnceClick {
            toast(R.string.jingqingqidai)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_toupiao).setOnceClick {
            toast(R.string.jingqingqidai)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_defibankuai).setOnceClick {
            toast(R.string.jingqingqidai)
        }

        // 个人菜单栏弹窗
        personalWindowView()
        // Order matters: personalWindowView must inflate popupWindow_view and fill the labels
        // before personalWindow wraps that view in a PopupWindow.
        personalWindow()

        // Drops the menu below the avatar and dims the activity window to half; the popup's
        // dismiss listener sets the alpha back to 1.
        requireView().findViewById<CircleImageView>(R.id.personal).setOnceClick {
            // 显示窗口
            personalPopupWindow!!.showAsDropDown(requireView().findViewById<CircleImageView>(R.id.personal))
            backgroundAlpha(0.5f) //0.0-1.0
        }

        // 语言选择弹窗
        languageSelectWindowView()
        // Same order rule as the personal menu: languageSelectWindowView creates
        // selectLanguagePopupView, which languageWindow then wraps.
        languageWindow()

        requireView().findViewById<CircleImageView>(R.id.iv_language_select).setOnceClick {
            toast(R.string.stay_open)
        }
    }

    /** 首页消息公告*/
    private fun getHomeMessageList() {
        // Always asks for the first page of 10 notices; there is no paging beyond that.
        val map = hashMapOf(
            "page" to "1",
            "pageSize" to "10"
        )
        var onSuccessAction = object : Consumer<Response<HomeMessageDataList>> {
            override fun accept(response: Response<HomeMessageDataList>) {
                messageDatalist = response.data
                messagelist.clear()
                // With records, each title is added in order, so three records give three lines;
                // the scroller is started on the first pass only while the flag is false. With
                // none, a single placeholder line replaces them and scrolling stops.
                if (messageDatalist.records.isNotEmpty()) {
                    for (data in messageDatalist.records) {
                        messagelist.add(data?.title)
                        if (!isMessageScrolling) {
                            requireView().findViewById<VerticalTextviewMessageScroll>(R.id.scroll_message)
                                .startAutoScroll()
                            isMessageScrolling = true
                        }
                    }
                } else {
                    messagelist.add(getString(R.string.zanwu_xiaoxi))
                    requireView().findViewById<VerticalTextviewMessageScroll>(R.id.scroll_message)
                        .stopAutoScroll()
                    isMessageScrolling = false
                }
                // The list is passed after it is fully rebuilt, so the scroller never sees a
                // half-filled list.
                requireView().findViewById<VerticalTextviewMessageScroll>(R.id.scroll_message)
                    .setTextList(messagelist)
            }
        }
        var onErrorAction = object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                toast(e.message.toString())
            }
        }
        // Obs_io_main is applied before subscribing so the callbacks, which touch views, run on
        // the main thread; the subscription joins the fragment's disposable container, which must
        // be non-null here.
        RetrofitClient.getInstance().api.getHomeMessage(map).compose(RxScheduler.Obs_io_main())
            .subscribe(onSuccessAction, onErrorAction).addTo(disposable!!)
    }

    /** 获取首页轮播图 */
    private fun getHomeBanner() {
        // Transformer and page-change duration are set again on every resume because this method
        // runs from onResume.
        requireView().findViewById<XBanner>(R.id.banner).setPageTransformer(Transformer.Default)
        requireView().findViewById<XBanner>(R.id.banner).setPageChangeDuration(2000) //设置图片轮播时长毫秒
        // This endpoint takes multipart-style parts, so the type filter "1" is sent as a
        // RequestBody rather than a plain string.
        var map = mutableMapOf<String, RequestBody>(
            "type" to "1".toRequestBody()
        )

        // Success handling lives in HomeBannerConsumer, which is given this fragment.
        var onSuccessAction = HomeBannerConsumer(this)

        var onErrorAction = object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                toast(e.message.toString())
            }
        }
        RetrofitClient.getInstance().api.getAllBanner(map).compose(RxScheduler.Obs_io_main())
            .subscribe(onSuccessAction, onErrorAction).addTo(disposable!!)
    }

    /** 首页卡片展示*/
    private fun getHomeCardsList() {
        var onSuccessAction = object : Consumer<Response<HomeCardsDataList>> {
            override fun accept(response: Response<HomeCardsDataList>) {
                // The whole card list is replaced, not merged; setNewInstance hands the new list
                // to the adapter.
                homeCardsDataList = response.data.data
                homeCardsAdapter.setNewInstance(homeCardsDataList)
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
                }
            }
        }
        var onErrorAction = object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                toast(e.message.toString())
                // The spinner is also cleared on failure, otherwise a pull that hits an error
                // would keep spinning.
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
                }
            }
        }
        RetrofitClient.getInstance().api.getHomeCard().compose(RxScheduler.Obs_io_main())
            .subscribe(onSuccessAction, onErrorAction).addTo(disposable!!)
    }

    /**
     * Each time the screen returns to the foreground, cards, banner and notices are fetched again
     * and the personal menu is refreshed from stored preferences.
     */
    override fun onResume() {
        super.onResume()

        getHomeCardsList()
        getHomeBanner()
        getHomeMessageList()

        // Paired with stopAutoPlay in onStop, so the banner only cycles while the fragment is
        // visible.
        requireView().findViewById<XBanner>(R.id.banner).startAutoPlay()

        tv_account.text = PrefsUtil.getValue("loginAccount")

        // An empty stored username shows a blue "set nickname" prompt that opens the editor.
        // Otherwise the stored name is shown in gray and the label gets a no-op click action.
        if (PrefsUtil.getValue("username") == "") {
            tv_nickname_value.text = getString(R.string.set_nickname)
            tv_nickname_value.setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.blue_font
                )
            )
            tv_nickname_value.setOnceClick {
                startActivity(
                    Intent(
                        context,
                        EditXinxiActivity::class.java
                    ).putExtra(TYPE, NICKNAME)
                )
            }
        } else {
            tv_nickname_value.text = PrefsUtil.getValue(
                "username",
                getString(R.string.set_nickname)
            )
            tv_nickname_value.setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.gray_font
                )
            )
            tv_nickname_value.setOnceClick { }
        }

        // The same stored avatar URL is loaded twice, into the menu's head image and into the
        // toolbar avatar. The default head is shown while loading and on failure, and
        // Glide.with(this) ties both requests to this fragment's lifecycle.
        Glide.with(this).load(PrefsUtil.getValue("headerUrl"))
            .placeholder(R.mipmap.ic_default_head).error(R.mipmap.ic_default_head).into(iv_head)
        Glide.with(this).load(PrefsUtil.getValue("headerUrl"))
            .placeholder(R.mipmap.ic_default_head).error(R.mipmap.ic_default_head)
            .into(requireView().findViewById<CircleImageView>(R.id.personal))

        // The profile is requested only when a non-null, non-empty token is stored and
        // LoginManager.checkLogin(context, false) also passes.
        if (PrefsUtil.getValue("token") != null && PrefsUtil.getValue(
                "token"
            ) != "" && LoginManager.checkLogin(context, false)
        ) {
            getUserInfo()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops banner cycling while the screen is hidden; onResume restarts it.
        requireView().findViewById<XBanner>(R.id.banner).stopAutoPlay()
    }

    //获取用户资料
    private fun getUserInfo() {
        // Success handling is delegated to UserInfoConsumer; failures only toast the message.
        var onSuccessAction = UserInfoConsumer

        var onErrorAction = object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                toast(e.message.toString())
            }
        }
        RetrofitClient.getInstance().api.getUserInfo().compose(RxScheduler.Obs_io_main())
            .subscribe(onSuccessAction, onErrorAction).addTo(disposable!!)
    }

    private fun personalWindowView() {
        // Inflated with a null root because it becomes the content of a PopupWindow rather than
        // part of the fragment's hierarchy.
        popupWindow_view = layoutInflater.inflate(R.layout.personal_pop, null, false)
        switch = popupWindow_view.findViewById<Switch>(R.id.switch_day_night)
        iv_day_night_icon = popupWindow_view.findViewById<ImageView>(R.id.iv_day_night_icon)
        tv_account = popupWindow_view.findViewById<TextView>(R.id.tv_account)
        tv_nickname_value = popupWindow_view.findViewById<TextView>(R.id.tv_nickname_value)
        iv_head = popupWindow_view.findViewById<ImageView>(R.id.iv_head)
        ll_gerenziliao = popupWindow_view.findViewById<LinearLayout>(R.id.ll_gerenziliao)
        ll_wodelianmeng = popupWindow_view.findViewById<LinearLayout>(R.id.ll_wodelianmeng)
        ll_xianshihuodong = popupWindow_view.findViewById<LinearLayout>(R.id.ll_xianshihuodong)
        ll_dizhibu = popupWindow_view.findViewById<LinearLayout>(R.id.ll_dizhibu)
        ll_yaoqinghaoyou = popupWindow_view.findViewById<LinearLayout>(R.id.ll_yaoqinghaoyou)
        ll_lianxikefu = popupWindow_view.findViewById<LinearLayout>(R.id.ll_lianxikefu)
        ll_baipishu = popupWindow_view.findViewById<LinearLayout>(R.id.ll_baipishu)
        ll_shezhi = popupWindow_view.findViewById<LinearLayout>(R.id.ll_shezhi)

        // Fills the labels once at build time; onResume repeats the same logic so later preference
        // changes show up.
        tv_account.setText(PrefsUtil.getValue("loginAccount"))

        if (PrefsUtil.getValue("username") == "") {
            tv_nickname_value.setText(getString(R.string.set_nickname))
            tv_nickname_value.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_nickname_value.setOnceClick {
                startActivity(
                    Intent(
                        context,
                        EditXinxiActivity::class.java
                    ).putExtra(TYPE, NICKNAME)
                )
            }
        } else {
            tv_nickname_value.setText(
                PrefsUtil.getValue(
                    "username", getString(
                        R.string.set_nickname
                    )
                )
            )
            tv_nickname_value.setTextColor(ContextCompat.getColor(context!!, R.color.gray_font))
            tv_nickname_value.setOnceClick { }
        }

        // Each working menu entry dismisses the popup before navigating, so the dismiss listener
        // restores the window alpha before the next screen opens.
        ll_gerenziliao.setOnceClick {
            personalPopupWindow?.dismiss()
            startActivity(Intent(context, PersonalXinxiActivity::class.java))
        }
        ll_wodelianmeng.setOnceClick {
            personalPopupWindow?.dismiss()
            startActivity(Intent(context, MyLianMengActivity::class.java))
        }
        ll_shezhi.setOnceClick {
            personalPopupWindow?.dismiss()
            startActivity(Intent(context, SettingActivity::class.java))
        }
        ll_yaoqinghaoyou.setOnceClick {
            personalPopupWindow?.dismiss()
            startActivity(Intent(context, SharePictureActivity::class.java))
        }
        ll_baipishu.setOnceClick {
            personalPopupWindow?.dismiss()
            startActivity(Intent(context, WhiteBookActivity::class.java))
        }
        // These two entries leave the popup open and only show the "coming soon" toast.
        ll_xianshihuodong.setOnceClick {
            toast(R.string.jingqingqidai)
        }
        ll_dizhibu.setOnceClick {
            toast(R.string.jingqingqidai)
        }
    }

    //语言选择弹窗
    private fun languageSelectWindowView() {
        // Inflated with a null root, like the personal menu, because it serves as PopupWindow
        // content.
        selectLanguagePopupView = layoutInflater.inflate(R.layout.language_select_pop, null, false)
        ll_chinese = selectLanguagePopupView.findViewById<LinearLayout>(R.id.ll_chinese)
        ll_english = selectLanguagePopupView.findViewById<LinearLayout>(R.id.ll_english)
        ll_korean = selectLanguagePopupView.findViewById<LinearLayout>(R.id.ll_korean)

        // Each language row puts its flag drawable on the selector icon and then closes the
        // picker.
        ll_chinese.setOnceClick {
            requireView().findViewById<CircleImageView>(R.id.iv_language_select)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!, R.mipmap.ic_zhongguoguoqi
                    )
                )
            languageSelectPopupWindow?.dismiss()
        }
        ll_english.setOnceClick {
            requireView().findViewById<CircleImageView>(R.id.iv_language_select)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!, R.mipmap.ic_yingguoguoqi
                    )
                )
            languageSelectPopupWindow?.dismiss()
        }
        ll_korean.setOnceClick {
            requireView().findViewById<CircleImageView>(R.id.iv_language_select)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!, R.mipmap.ic_yingguoguoqi
                    )
                )
            languageSelectPopupWindow?.dismiss()
        }
    }

    protected fun languageWindow() {
        // Both sizes come from ScreenUtils.getUnknownDpSize with 150 and 120 and are then turned
        // into whole pixels for the PopupWindow constructor.
        var popupWidth =
            ScreenUtils.getUnknownDpSize(context!!, 150).toFloat()
        var popupHeight =
            ScreenUtils.getUnknownDpSize(context!!, 120).toFloat()
        languageSelectPopupWindow = PopupWindow(
            selectLanguagePopupView, popupHeight.toInt(), popupWidth.toInt()
        )
        // Focusable plus outside-touchable with a non-null background lets a tap outside the
        // window close it, which in turn triggers the dismiss listener.
        languageSelectPopupWindow?.let {
            //允许超出屏幕边界
            it.isClippingEnabled = false
            // 动画效果
            it.animationStyle = R.style.AnimationRightToLeft
            // 窗口外可点击
            it.isOutsideTouchable = true
            // 获焦点
            it.isFocusable = true
            // 背景
            it.setBackgroundDrawable(BitmapDrawable())
            // 窗口消失监听
            it.setOnDismissListener(object : PopupWindow.OnDismissListener {
                // Undoes any dimming, whichever way the picker was closed.
                override fun onDismiss() {
                    backgroundAlpha(1f)
                }
            })
        }
    }

    /**
     * Builds the side-menu PopupWindow around popupWindow_view, so personalWindowView must have
     * run first.
     */
    protected fun personalWindow() {
        val screenHeight = resources.displayMetrics.heightPixels
        // Width is two thirds of the display width, rounded down by integer division; a 1080-pixel
        // display gives 720.
        val popupWidth = requireActivity().windowManager.defaultDisplay.width * 2 / 3
        // Height adds UIUtils.getStatusBarHeight and ScreenUtils.getBottomKeyboardHeight to
        // heightPixels, for example 1920 + 60 + 120 = 2100. With clipping disabled below, the
        // window may extend past the visible screen bounds.
        val popupHeight =
            (screenHeight + UIUtils.getStatusBarHeight(context) + ScreenUtils.getBottomKeyboardHeight(
                requireActivity()
            ))
        personalPopupWindow = PopupWindow(
            popupWindow_view, popupWidth, popupHeight
        )
        personalPopupWindow?.let {
            //允许超出屏幕边界
            it.isClippingEnabled = false
            // 动画效果
            it.animationStyle = R.style.AnimationFade
            // 窗口外可点击
            it.isOutsideTouchable = true
            // 获焦点
            it.isFocusable = true
            // 背景
            it.setBackgroundDrawable(BitmapDrawable())
            // 窗口消失监听
            it.setOnDismissListener(object : PopupWindow.OnDismissListener {
                // Restores full opacity however the menu closes, whether by an outside tap, back
                // press or a menu entry.
                override fun onDismiss() {
                    backgroundAlpha(1f)
                }
            })
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha 0.0-1.0
     */
    fun backgroundAlpha(bgAlpha: Float) {
        // Changes only the activity window's alpha; the popup is a separate window and keeps full
        // opacity. The attributes are assigned back because Window applies layout-parameter
        // changes only through that setter.
        val window = requireActivity().window
        val lp: WindowManager.LayoutParams = window.getAttributes()
        lp.alpha = bgAlpha
        requireActivity().window.attributes = lp
    }
}
