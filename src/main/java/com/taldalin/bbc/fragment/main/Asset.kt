/*
 * Shows the signed-in user's wallets as a horizontally snapping row of cards and, below it, a
 * paged list of asset records fetched with page, pageSize, type and symbol parameters. When the
 * login check passes, onResume starts two independent requests. getAsset fills the card row and
 * saves the BBC and TRX balances to preferences, and getAssetList reloads page 1 of the list.
 * Swipe-to-refresh and every item of the two bottom dialogs also go through getAssetList, while
 * the adapter's load-more callback goes through getLoadMoreAssetList, which advances page. The
 * fields page, shaixuanType and symbol are shared request state: the dialogs write shaixuanType,
 * refresh resets page to 1, and load more reads the same fields, so it continues under the current
 * type and symbol.
 */
package com.taldalin.bbc.fragment.main

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.taldalin.bbc.R
import com.taldalin.bbc.adapter.AssetListAdapter
import com.taldalin.bbc.adapter.AssetTopCardAdapter
import com.taldalin.bbc.base.BaseFragment
import com.taldalin.bbc.data.AssetList
import com.taldalin.bbc.data.MyAssetInfo
import com.taldalin.bbc.manager.LoginManager
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.utils.PrefsUtil
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import com.cytevex.pandatools.net.Response
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_asset.*

class Asset : BaseFragment() {
    // Created again on each successful getAsset; reading it before the first success throws
    // UninitializedPropertyAccessException.
    lateinit var myAssetTopCardAdapter: AssetTopCardAdapter
    // The info part of the last getAsset response; its cashWalletList feeds both the card adapter
    // and the two saved balances. Unset until the first successful call.
    lateinit var myAssetData: MyAssetInfo.MyAssetData
    // The list request callbacks use this adapter, so it must be assigned in initView before any
    // of those callbacks runs.
    lateinit var assetListAdapter: AssetListAdapter

    // Both dialogs are built in initView before anything can show them, and initView reads
    // shaixuanDialog's window attributes right after building it.
    lateinit var shaixuanDialog: Dialog
    lateinit var trxShaixuanDialog: Dialog

    // 1-based page of the record list: getAssetList sets it to 1, and getLoadMoreAssetList adds 1
    // before its request and takes it back on failure.
    var page = 1
    // Sent unchanged as pageSize with every list request.
    var pageSize = 10
    // Sent as the type parameter; within this class it is set only by the dialog items, each to
    // one of the companion constants. It starts equal to QUAN_BU.
    var shaixuanType = ""
    // Sent as the symbol parameter with every list request. This class does not reassign it
    // itself, but it is a public var and the fragment is handed to AssetScrollListener.
    var symbol = "BBC"

    // Records loaded so far, kept next to the adapter's data: a refresh clears and refills it, a
    // load more appends the new page, and initView gives it to the adapter as its first data.
    val assetListDataList = ArrayList<AssetList.Asset.AssetListData>()

    // Values sent as the type parameter. The TRX_ group is used only by trxShaixuanDialog, QUAN_BU
    // by both dialogs, and the rest only by shaixuanDialog. Strings repeat across groups, so the
    // request carries only the string and the symbol, not which dialog chose it.
    companion object {
        const val TRX_TI_BI = "1"
        const val TRX_CHONG_BI = "2"
        const val TRX_TI_BI_FEE = "3"

        const val TI_BI = "1"
        const val CHONG_BI = "2"
        const val DUIHUAN_XINYANGKA = "3"
        const val XINYANGKA_SHOUYI = "4"
        const val QUANQIU_FENHONG = "5"
        const val ZHITUI_JIANGLI = "6"
        const val FENXIAO_JIANGLI = "7"
        const val MEIRI_SHIFANG = "8"
        const val SHEQU_JIANGLI = "9"
        const val KONG_TOU = "10"
        // Selected by the first item of both dialogs; it equals the initial value of shaixuanType.
        const val QUAN_BU = ""
    }

    //资产列表的总数据
    lateinit var assetListDataAll: AssetList


    // The synthetic view references used below (swipe, recycler_asset, activity_my_asset_rv,
    // ll_shaixuan) resolve against this layout.
    override fun getLayoutId(): Int {
        return R.layout.fragment_asset
    }

    // Nothing is loaded here. The requests start from onResume, so they rerun each time the
    // fragment resumes.
    override fun initData() {

    }

    // Wires the views: builds both dialogs, sets the width of shaixuanDialog, sets up the record
    // list with its refresh and load-more callbacks, and adds two scroll listeners to the card
    // row. It starts no request itself.
    override fun initView() {

        // Must run before the window attributes are read below, because shaixuanDialog is a
        // lateinit field that this call assigns.
        initShaixuanDialog()
        initTRXShaixuanDialog()

        val window = activity?.windowManager
        val d = window?.defaultDisplay

        // This attributes object is captured once and reused on every show; only its width is
        // changed here.
        val attributes = shaixuanDialog.window!!.attributes

        // The dialog is made as wide as the display. The display comes from the host activity, so
        // this needs the fragment to be attached when initView runs.
        attributes.width = d!!.width

        // Only the asset filter dialog is opened here; AssetScrollListener reassigns this click to
        // trxShaixuanDialog when the TRX card settles.
        ll_shaixuan.setOnceClick {
            // The stored attributes are applied after show() on each click, so the display width
            // is set again every time the dialog opens.
            shaixuanDialog.show()
            shaixuanDialog.window?.attributes = attributes
        }

        // One adapter instance serves the record list; refreshes replace its data rather than the
        // adapter.
        assetListAdapter = AssetListAdapter()
        recycler_asset.adapter = assetListAdapter
        // The empty layout appears whenever the adapter holds no records, for example after a
        // refresh that returns an empty but non-null list.
        assetListAdapter.setEmptyView(R.layout.layout_empty)

        assetListAdapter.setNewInstance(assetListDataList)


        // Snaps the horizontal card row so that a fling settles on a single card.
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(activity_my_asset_rv)
        // 顶部卡片滑动停止后调整缩放
        activity_my_asset_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            // Rescales the visible cards after each scroll state change, taking the first
            // completely visible position as the current card.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The layout manager is installed only by getAsset, so this cast and the !! below
                // rely on that request having succeeded before the row is scrolled.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val childCount = layoutManager!!.childCount
                val itemCount = layoutManager.itemCount
                val firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()


                // Example: with 4 cards and 2 attached children, a first fully visible position of
                // 2 equals 4 - 2. Only the card at position 2 is then set to 0.8, and no other
                // card is touched.
                if (firstVisibleItem == itemCount - childCount) {
                    val child = layoutManager.findViewByPosition(firstVisibleItem)
                    child?.scaleY = 0.8f
                } else {
                    // Example: with 3 attached children, count is 1. If position 1 is fully
                    // visible, positions 1 and 2 get 1.0 and position 0 gets 0.8. Cards outside
                    // these ranges keep whatever scale they had.
                    val count = childCount / 2
                    for (i in firstVisibleItem..firstVisibleItem + count) {
                        val view = layoutManager.findViewByPosition(i)
                        view?.scaleY = 1.0f
                    }
                    // This loop stops before firstVisibleItem, so only the previous cards get
                    // 0.8. If no card is fully visible, the position is -1 and the ranges reach
                    // negative positions, which findViewByPosition answers with null.
                    for (i in firstVisibleItem - count until firstVisibleItem) {
                        val view = layoutManager.findViewByPosition(i)
                        view?.scaleY = 0.8f
                    }
                }
            }
        })
        // A second listener on the same card row, constructed with this fragment; the scaling
        // listener above stays registered as well.
        activity_my_asset_rv.addOnScrollListener(AssetScrollListener(this))
        swipe.setColorSchemeResources(R.color.main_color)
        // A pull always restarts from page 1 with the current type and symbol.
        swipe.setOnRefreshListener {
            getAssetList()
        }
        // Fired by the adapter's load-more module; each call requests the page after the current
        // one.
        assetListAdapter.loadMoreModule.setOnLoadMoreListener {
            getLoadMoreAssetList()
        }

    }

    // Fetches page + 1 with the same type and symbol as the current list and appends it. Example:
    // after a refresh page is 1, so this requests page 2. If that fails, page drops back to 1 and
    // the next attempt asks for page 2 again.
    private fun getLoadMoreAssetList() {
        page++
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        params["pageSize"] = pageSize.toString()
        params["type"] = shaixuanType
        params["symbol"] = symbol

        RetrofitClient.getInstance().api.assetList(params).compose(RxScheduler.Obs_io_main())
            .subscribe(Consumer<Response<AssetList>> {

                // A null or empty records list is reported with loadMoreEnd instead of being
                // appended, and page keeps its incremented value in that case.
                if (it.data.info?.records != null && it.data.info.records.isNotEmpty()) {
                    val newRecord = it.data.info.records

                    // The local list and the adapter both receive the same new records.
                    assetListDataList.addAll(newRecord)
                    assetListAdapter.addData(newRecord)

                    assetListAdapter.notifyDataSetChanged()
                    // Marks this page as done so the module can trigger another load.
                    assetListAdapter.loadMoreModule.loadMoreComplete()

                } else {
                    assetListAdapter.loadMoreModule.loadMoreEnd()
                }

            }, {
                // Undoes the increment so the failed page is requested again next time.
                page--
                toast(it.message.toString())
                assetListAdapter.loadMoreModule.loadMoreFail()

            }).addTo(disposable!!)

    }

    //获取资产列表数据

    fun getAssetList() {
        // Turned on here because refreshes also come from onResume and from the dialog items, not
        // only from the pull gesture.
        swipe.isRefreshing = true
        // Starting over at page 1 also makes the next load more continue from page 2 under the new
        // type.
        page = 1
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        params["pageSize"] = pageSize.toString()
        params["type"] = shaixuanType
        params["symbol"] = symbol

        RetrofitClient.getInstance().api.assetList(params).compose(RxScheduler.Obs_io_main())
            .subscribe(Consumer<Response<AssetList>> {
                // Null records leave the shown list and assetListDataAll untouched. An empty but
                // non-null list clears the list and brings up the empty view.
                if (it.data.info?.records != null) {
                    val newRecord = it.data.info.records
                    assetListDataAll = it.data
                    assetListDataList.clear()
                    // The adapter is emptied first and then given the new records, so no rows from
                    // the previous result remain.
                    assetListAdapter.setNewInstance(null)
                    assetListDataList.addAll(newRecord)
                    assetListAdapter.addData(newRecord)
                    assetListAdapter.notifyDataSetChanged()
                }
                // The spinner is stopped on every outcome: success with or without records, and
                // failure.
                if (swipe.isRefreshing)
                    swipe.isRefreshing = false

            }, {
                // On failure the old list stays as it was, and page stays at 1.
                toast(it.message.toString())
                if (swipe.isRefreshing)
                    swipe.isRefreshing = false
            }).addTo(disposable!!)

    }

    //获取我的资产的数据

    private fun getAsset() {
        // Loads the wallet overview for the card row. Each success builds a new adapter and a new
        // horizontal LinearLayoutManager, so the row starts again from its first card after every
        // successful onResume load.
        RetrofitClient.getInstance().api.getAsset().compose(RxScheduler.Obs_io_main())
            .subscribe(Consumer<Response<MyAssetInfo>> {
                myAssetData = it.data.info
                // find takes the first wallet whose coinSymbol matches. If no wallet matches, the
                // saved balance keeps its previous value.
                myAssetData.cashWalletList.find { it.coinSymbol == "BBC" }?.let { PrefsUtil.setValue("normalBalance", it.normalBalance) }
                myAssetData.cashWalletList.find { it.coinSymbol == "TRX" }?.let { PrefsUtil.setValue("normalBalanceTRX", it.normalBalance) }
                myAssetTopCardAdapter = AssetTopCardAdapter()
                activity_my_asset_rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                activity_my_asset_rv.adapter = myAssetTopCardAdapter

                myAssetTopCardAdapter.setNewInstance(myAssetData.cashWalletList)
            }, {
                toast(it.message.toString())
            }).addTo(disposable!!)
    }

    // The two requests run independently, with no ordering between their results. They start only
    // when LoginManager.checkLogin returns true; otherwise the fragment keeps whatever it loaded
    // before.
    override fun onResume() {
        super.onResume()
        if (LoginManager.checkLogin(context,false)) {
            getAsset()
            getAssetList()
        }
    }

    // Builds the bottom dialog whose eleven items set shaixuanType for the record list. Every item
    // handler colours its own label blue and the other ten black, stores its constant, reloads
    // page 1 through getAssetList and dismisses the dialog. The colours live only in this dialog's
    // views, so after a choice in trxShaixuanDialog the blue label here no longer matches
    // shaixuanType.
    fun initShaixuanDialog() {
        // context!! requires the fragment to be attached when initView runs.
        shaixuanDialog = Dialog(context!!, R.style.Theme_Design_BottomSheetDialog)

        // Inflated with no parent; setContentView then puts the view into the dialog.
        val view = LayoutInflater.from(context!!).inflate(R.layout.dialog_asset_list_shaixuan, null)
        shaixuanDialog.setContentView(view)
        shaixuanDialog.window?.setGravity(Gravity.BOTTOM)
        shaixuanDialog.window?.setWindowAnimations(R.style.ActionSheetDialogStyle)

        val tv_quanbu = view.findViewById<TextView>(R.id.tv_quanbu)
        val tv_tibi = view.findViewById<TextView>(R.id.tv_tibi)
        val tv_chongbi = view.findViewById<TextView>(R.id.tv_chongbi)
        val tv_duihuanxinyangka = view.findViewById<TextView>(R.id.tv_duihuanxinyangka)
        val tv_xinyangkashouyi = view.findViewById<TextView>(R.id.tv_xinyangkashouyi)
        val tv_quanqiufenhong = view.findViewById<TextView>(R.id.tv_quanqiufenhong)
        val tv_zhituijiangli = view.findViewById<TextView>(R.id.tv_zhituijiangli)
        val tv_fenxiaojiangli = view.findViewById<TextView>(R.id.tv_fenxiaojiangli)
        val tv_meirishifang = view.findViewById<TextView>(R.id.tv_meirishifang)
        val tv_shequjiangli = view.findViewById<TextView>(R.id.tv_shequjiangli)
        val tv_kongtou = view.findViewById<TextView>(R.id.tv_kongtou)

        // Selects QUAN_BU, the same value shaixuanType starts with.
        tv_quanbu.setOnceClick {
            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_duihuanxinyangka.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_xinyangkashouyi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanqiufenhong.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_zhituijiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_fenxiaojiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_kongtou.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_meirishifang.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_shequjiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))

            shaixuanType = QUAN_BU
            getAssetList()

            shaixuanDialog.dismiss()
        }

        tv_tibi.setOnceClick {
            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_duihuanxinyangka.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_xinyangkashouyi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanqiufenhong.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_zhituijiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_meirishifang.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_fenxiaojiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_kongtou.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_shequjiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            // The type is stored before the refresh call, because getAssetList reads shaixuanType
            // when it builds its parameters.
            shaixuanType = TI_BI
            getAssetList()

            shaixuanDialog.dismiss()
        }
        tv_chongbi.setOnceClick {
            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_duihuanxinyangka.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_xinyangkashouyi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanqiufenhong.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_zhituijiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_fenxiaojiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_kongtou.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_meirishifang.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_shequjiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            shaixuanType = CHONG_BI
            getAssetList()

            shaixuanDialog.dismiss()
        }
        tv_duihuanxinyangka.setOnceClick {
            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_duihuanxinyangka.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_xinyangkashouyi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanqiufenhong.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_zhituijiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_fenxiaojiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_kongtou.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_meirishifang.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_shequjiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            shaixuanType = DUIHUAN_XINYANGKA
            getAssetList()

            shaixuanDialog.dismiss()
        }
        tv_xinyangkashouyi.setOnceClick {

            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_duihuanxinyangka.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_xinyangkashouyi.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_quanqiufenhong.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_zhituijiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_fenxiaojiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_kongtou.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_meirishifang.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_shequjiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            shaixuanType = XINYANGKA_SHOUYI
            getAssetList()

            shaixuanDialog.dismiss()
        }
        tv_quanqiufenhong.setOnceClick {

            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_duihuanxinyangka.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_xinyangkashouyi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanqiufenhong.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_zhituijiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_fenxiaojiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_kongtou.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_meirishifang.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_shequjiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            shaixuanType = QUANQIU_FENHONG
            getAssetList()

            shaixuanDialog.dismiss()
        }
        tv_zhituijiangli.setOnceClick {

            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_duihuanxinyangka.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_xinyangkashouyi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanqiufenhong.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_zhituijiangli.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_meirishifang.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_fenxiaojiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_kongtou.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_shequjiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            shaixuanType = ZHITUI_JIANGLI
            getAssetList()
            shaixuanDialog.dismiss()
        }
        tv_meirishifang.setOnceClick {

            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_duihuanxinyangka.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_xinyangkashouyi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanqiufenhong.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_zhituijiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_fenxiaojiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_kongtou.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_meirishifang.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_shequjiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            shaixuanType = MEIRI_SHIFANG
            getAssetList()

            shaixuanDialog.dismiss()
        }
        tv_shequjiangli.setOnceClick {

            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_duihuanxinyangka.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_xinyangkashouyi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanqiufenhong.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_zhituijiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_meirishifang.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_fenxiaojiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_kongtou.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_shequjiangli.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            shaixuanType = SHEQU_JIANGLI
            getAssetList()

            shaixuanDialog.dismiss()

        }
        tv_fenxiaojiangli.setOnceClick {

            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_duihuanxinyangka.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_xinyangkashouyi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanqiufenhong.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_zhituijiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_fenxiaojiangli.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_kongtou.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_meirishifang.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_shequjiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            shaixuanType = FENXIAO_JIANGLI
            getAssetList()

            shaixuanDialog.dismiss()
        }
        // Last of the eleven items. Like the others, it changes only shaixuanType, so symbol and
        // pageSize stay as they were.
        tv_kongtou.setOnceClick {

            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_duihuanxinyangka.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_xinyangkashouyi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanqiufenhong.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_zhituijiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_fenxiaojiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_kongtou.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_meirishifang.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_shequjiangli.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            shaixuanType = KONG_TOU
            getAssetList()

            shaixuanDialog.dismiss()
        }


    }


    // Builds the second bottom dialog, with four items that set shaixuanType to QUAN_BU or a TRX_
    // constant and then reload page 1 through getAssetList. It has the same theme, gravity and
    // animation as shaixuanDialog, but initView sets no width for it.
    fun initTRXShaixuanDialog() {
        trxShaixuanDialog = Dialog(context!!, R.style.Theme_Design_BottomSheetDialog)

        val view = LayoutInflater.from(context!!).inflate(R.layout.dialog_trx_list_shaixuan, null)
        trxShaixuanDialog.setContentView(view)
        trxShaixuanDialog.window?.setGravity(Gravity.BOTTOM)
        trxShaixuanDialog.window?.setWindowAnimations(R.style.ActionSheetDialogStyle)

        val tv_quanbu = view.findViewById<TextView>(R.id.tv_quanbu)
        val tv_tibi = view.findViewById<TextView>(R.id.tv_tibi)
        // The label with id tv_fee selects TRX_TI_BI_FEE.
        val tv_tibi_fee = view.findViewById<TextView>(R.id.tv_fee)
        val tv_chongbi = view.findViewById<TextView>(R.id.tv_chongbi)

        // A choice here changes shaixuanType for the whole fragment. Every later refresh or load
        // more keeps this type until another item in either dialog is chosen.
        tv_quanbu.setOnceClick {
            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_tibi_fee.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))

            shaixuanType = QUAN_BU
            getAssetList()

            trxShaixuanDialog.dismiss()
        }

        tv_tibi.setOnceClick {
            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_tibi_fee.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            // This sends the same type string as TI_BI; only the symbol parameter sent alongside
            // it can differ.
            shaixuanType = TRX_TI_BI
            getAssetList()

            trxShaixuanDialog.dismiss()
        }
        tv_chongbi.setOnceClick {
            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_tibi_fee.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))

            shaixuanType = TRX_CHONG_BI
            getAssetList()

            trxShaixuanDialog.dismiss()
        }

        tv_tibi_fee.setOnceClick {
            tv_tibi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_chongbi.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            tv_tibi_fee.setTextColor(ContextCompat.getColor(context!!, R.color.blue_font))
            tv_quanbu.setTextColor(ContextCompat.getColor(context!!, R.color.black_font2020))
            // Stored before the refresh call, which reads shaixuanType when it builds its
            // parameters.
            shaixuanType = TRX_TI_BI_FEE
            getAssetList()
            trxShaixuanDialog.dismiss()
        }


    }

}
