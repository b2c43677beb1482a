/*
 * Exercises the asset tab and the BBC and TRX deposit and withdraw screens against the local
 * server. Covered are the wallet cards in a horizontal list, the paged record list with its filter
 * sheets and pull-to-refresh, record status labels, deposit-address QR codes and the withdraw
 * checks and payment dialog. Tests first log in through AppTest.login. setPayPassword sets the pay
 * password on the server and raises the convertPassword flag the withdraw screens read before
 * opening the PayDialog. Screens opened directly get their balances seeded in prefs, which the tab
 * itself stores when it loads. Results are confirmed by reading server balances back through the
 * API.
 */
package com.taldalin.bbc

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.taldalin.bbc.activity.AssetZhuanchuActivity
import com.taldalin.bbc.activity.AssetZhuanruActivity
import com.taldalin.bbc.activity.TRXZhuanchuActivity
import com.taldalin.bbc.activity.TRXZhuanruActivity
import com.taldalin.bbc.adapter.AssetListAdapter
import com.taldalin.bbc.data.AssetList.Asset.AssetListData
import com.taldalin.bbc.fragment.main.Asset
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.view.PasswordView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.taldalin.bbc.dialog.PayDialog
import com.taldalin.bbc.net.RetrofitClient
import kotlinx.android.synthetic.main.activity_asset_zhuanchu.*
import kotlinx.android.synthetic.main.fragment_asset.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

// A phone-sized screen, so the record list gets room below the wallet cards.
@Config(qualifiers = "w360dp-h760dp")
class AssetTest : AppTest() {
    /**
     * One fixed destination address is used for every withdrawal, both typed into screens and sent
     * straight to the API.
     */
    private val to = "TQn9Y2khEsLJW1ChVWFMSMeRDow5KcbLSE"
    /**
     * Looked up on each use rather than cached, so the client in effect after login or a
     * RetrofitClient.instance reset is the one called.
     */
    private val api get() = RetrofitClient.getInstance().api

    /** Logs in, opens the main screen and selects the asset tab; waits for both wallet cards and the first page. */
    private fun openAssetTab(): Asset {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottombar).selectedItemId = R.id.tab_asset
        val asset = main.supportFragmentManager.findFragmentByTag(Asset::class.java.name) as Asset
        // Two adapter items means both wallet cards are bound. The spinner being off means the
        // first record page has arrived.
        waitFor("wallets and records") { asset.activity_my_asset_rv.adapter?.itemCount == 2 && !asset.swipe.isRefreshing }
        return asset
    }

    /**
     * Rows are reduced to "scene amount" strings so whole lists can be compared in order.
     */
    private fun Asset.rows() = assetListAdapter.data.map { it.scene + " " + it.amount }
    /**
     * The !! fails the test when the card at pos has not been laid out yet.
     */
    private fun card(asset: Asset, pos: Int, id: Int) =
        asset.activity_my_asset_rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(id)

    private fun setPayPassword() {
        // Sets "123456" as the pay password on the server. withdrawOnServer and the correct-PIN
        // steps below rely on this value.
        api.changeSetDuihuanPassword(mapOf("newConvertPassword" to "123456")).blockingFirst()
        PrefsUtil.setValue("convertPassword", "true")
    }

    /**
     * Withdraws through the API to create a record without driving any screen.
     */
    private fun withdrawOnServer(symbol: String, amount: String) =
        api.tiBi(mapOf("toAddress" to to, "amount" to amount, "symbolName" to symbol, "payPassword" to "123456")).blockingFirst()

    /**
     * Maps each coinSymbol to its normalBalance as the server now reports it.
     */
    private fun balances() = api.getAsset().blockingFirst().data.info.cashWalletList.associate { it.coinSymbol to it.normalBalance }

    @Test
    fun assetTabShowsWalletsRecordsAndStoresBalances() {
        val asset = openAssetTab()
        assertEquals("BBC", card(asset, 0, R.id.tv_coin_symbol).text.toString())
        assertEquals("1000", card(asset, 0, R.id.tv_normal_balance).text.toString())
        // A freshly seeded account shows a single deposit row for the BBC card.
        assertEquals(listOf("充币 1000"), asset.rows())
        // A card that settles where it started keeps its full size.
        asset.activity_my_asset_rv.smoothScrollBy(1, 0)
        // Gives the one-pixel scroll a full second to settle before the card's scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1.0f, asset.activity_my_asset_rv.getChildAt(0).scaleY)
        // Loading the tab stored both balances in prefs: 1000 BBC and 500 TRX.
        assertEquals("1000", PrefsUtil.getValue("normalBalance"))
        assertEquals("500", PrefsUtil.getValue("normalBalanceTRX"))
        // Each click starts an activity; nextStarted takes its intent off the queue, so the second
        // check sees only the second start.
        card(asset, 0, R.id.tv_zhuanru).performClick()
        assertEquals(AssetZhuanruActivity::class.java.name, nextStarted()?.component?.className)
        card(asset, 0, R.id.tv_zhuanchu).performClick()
        assertEquals(AssetZhuanchuActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun settledTrxCardSwitchesListCardActionsAndFilterSheet() {
        val asset = openAssetTab()
        // Scrolling one list width brings the second card into place. The tab then switches symbol
        // to TRX and reloads the records for it.
        asset.activity_my_asset_rv.scrollBy(asset.activity_my_asset_rv.width, 0)
        waitFor("TRX records") { asset.symbol == "TRX" && asset.rows() == listOf("充币 500") }
        card(asset, 1, R.id.tv_zhuanru).performClick()
        assertEquals(TRXZhuanruActivity::class.java.name, nextStarted()?.component?.className)
        card(asset, 1, R.id.tv_zhuanchu).performClick()
        assertEquals(TRXZhuanchuActivity::class.java.name, nextStarted()?.component?.className)
        // The TRX sheet offers 提币手续费; picking 提币 leaves nothing, so the empty view shows.
        asset.ll_shaixuan.performClick()
        assertTrue(asset.trxShaixuanDialog.isShowing)
        asset.trxShaixuanDialog.findViewById<View>(R.id.tv_tibi).performClick()
        // Waits for the reload to end with no data, not just for the list to be empty.
        waitFor("empty TRX withdrawals") { !asset.swipe.isRefreshing && asset.assetListAdapter.data.isEmpty() }
        assertTrue(asset.assetListAdapter.hasEmptyView())
    }

    @Test
    fun filterReloadsFromPageOneAndLoadMoreAppendsUntilTheEnd() {
        val asset = openAssetTab()
        // A withdrawal of 10 BBC adds a second record, so two records exist.
        setPayPassword()
        withdrawOnServer("BBC", "10")
        // With one record per page, the two records need two pages. This exercises the load-more
        // path after the filter reloads page one.
        asset.pageSize = 1
        asset.ll_shaixuan.performClick()
        asset.shaixuanDialog.findViewById<View>(R.id.tv_quanbu).performClick()
        waitFor("both pages, then the end") {
            // The load-more status is compared by name. End is only reached after both rows have
            // been appended, newest first.
            asset.rows() == listOf("提币 -10", "充币 1000") && asset.assetListAdapter.loadMoreModule.loadMoreStatus.name == "End"
        }
        // Clears the click window so reopening the filter sheet counts as a click.
        nextSecond()
        asset.ll_shaixuan.performClick()
        asset.shaixuanDialog.findViewById<View>(R.id.tv_chongbi).performClick()
        waitFor("deposits only") { asset.rows() == listOf("充币 1000") }
    }

    @Test
    fun recordStatusLabels() {
        // Uses a bare adapter with no screen. Each pass binds one record whose last constructor
        // argument, the status, runs from 0 to 4, and reads the label it produces.
        val adapter = AssetListAdapter()
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val labels = (0..4).map { status ->
            adapter.setList(listOf(AssetListData("", "", "", "", "", "", "1", "", "", "", "", "", "", "", "", "", "$status")))
            val holder = adapter.onCreateViewHolder(parent, 0) as BaseViewHolder
            adapter.onBindViewHolder(holder, 0)
            holder.getView<TextView>(R.id.tv_zhuangtai).text.toString()
        }
        assertEquals(listOf("未到账", "已到账", "转出中", "审核中", "被驳回"), labels)
    }

    @Test
    fun depositScreensShowTheAddressAsQrCodeAndCopyIt() {
        login()
        for ((cls, symbol) in listOf(AssetZhuanruActivity::class.java to "BBC", TRXZhuanruActivity::class.java to "TRX")) {
            // The address comes from the API first, so the screen is checked against what the
            // server returns for that symbol.
            val expected = api.chongbiAddress(mapOf("symbolName" to symbol)).blockingFirst().data.info!!.address
            val activity: Activity = Robolectric.buildActivity(cls).setup().get()
            val address = activity.findViewById<TextView>(R.id.tv_address)
            waitFor("$symbol address") { address.text.isNotEmpty() }
            assertEquals(expected, address.text.toString())
            val bitmap = (activity.findViewById<ImageView>(R.id.iv_erweima).drawable as BitmapDrawable).bitmap
            // getPixels copies the bitmap as ARGB ints, the form RGBLuminanceSource takes.
            // HybridBinarizer then turns it into the black-and-white image QRCodeReader decodes.
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
            assertEquals(expected, qr.text)
            // Copying must put the same address on the clipboard and show the copied toast.
            activity.findViewById<View>(R.id.copy_address).performClick()
            val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
            assertEquals(expected, clip.getItemAt(0).text.toString())
            assertEquals("已复制", toast())
        }
    }

    @Test
    fun pullToRefreshShowsNewRecordsAndStopsTheSpinnerOnFailure() {
        val asset = openAssetTab()
        setPayPassword()
        withdrawOnServer("BBC", "10")
        // Reads SwipeRefreshLayout's private mListener field by reflection and calls onRefresh
        // directly, as a finished pull gesture would.
        val pull = { (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(asset.swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        pull()
        // The API withdrawal made after the tab loaded appears at the top once refreshed.
        waitFor("new row") { asset.rows() == listOf("提币 -10", "充币 1000") && !asset.swipe.isRefreshing }
        // An unknown token plus a cleared client makes the next refresh go out with that token.
        // The server answers with its login-expired message.
        PrefsUtil.setValue("token", "expired")
        RetrofitClient.instance = null
        pull()
        waitFor("refusal") { toast() == "登录已失效，请重新登录" }
        // After the refused refresh the spinner must stop and the two earlier rows must stay.
        assertFalse(asset.swipe.isRefreshing)
        assertEquals(2, asset.rows().size)
    }

    private fun <T : View> Activity.v(id: Int) = findViewById<T>(id)

    /**
     * Advances the clock after the click so consecutive tryWithdraw calls are each counted.
     */
    private fun tryWithdraw(a: Activity, amount: String, address: String) {
        a.v<EditText>(R.id.amount).setText(amount)
        a.v<EditText>(R.id.et_address).setText(address)
        a.v<View>(R.id.btn_zhuanchu).performClick()
        nextSecond()
    }

    @Test
    fun withdrawChecksRunInOrderOnBothScreens() {
        login()
        // These screens read the available balances from prefs, so the values the tab would store
        // are seeded directly.
        PrefsUtil.setValue("normalBalance", "1000")
        PrefsUtil.setValue("normalBalanceTRX", "500")
        for (cls in listOf(AssetZhuanchuActivity::class.java, TRXZhuanchuActivity::class.java)) {
            // Reset on every pass, so the second screen also reaches the missing-pay-password
            // check before the flag is raised.
            PrefsUtil.setValue("convertPassword", "false")
            val a: Activity = Robolectric.buildActivity(cls).setup().get()
            // Amount is checked before address, so empty fields give the amount message.
            tryWithdraw(a, "", "")
            assertEquals("请输入正确的转出数量", toast())
            // Zero is refused as an amount even with a valid address.
            tryWithdraw(a, "0", to)
            assertEquals("请输入正确的转出数量", toast())
            tryWithdraw(a, "20", "")
            assertEquals("请输入正确的转出地址", toast())
            // A lone dot is not a usable number, so the amount check fails again.
            tryWithdraw(a, ".", to)
            assertEquals("请输入正确的转出数量", toast())
            // All inputs are valid, but the convertPassword flag is "false", so the screen asks
            // for a pay password instead of paying.
            tryWithdraw(a, "20", to)
            assertEquals("请先设置兑换密码", toast())
            PrefsUtil.setValue("convertPassword", "true")
            tryWithdraw(a, "20", to)
            assertTrue(ShadowDialog.getLatestDialog() is PayDialog && ShadowDialog.getLatestDialog().isShowing)
        }
    }

    /**
     * Only the PIN text is set; no confirm click follows, so the tests rely on entering the PIN
     * alone to send the payment.
     */
    private fun pay(dialog: PayDialog, pwd: String) = dialog.findViewById<PasswordView>(R.id.iv_pwd).setText(pwd)

    @Test
    fun bbcWithdrawShowsBalanceFeesAndRulesThenMovesTheBalance() {
        login()
        setPayPassword()
        PrefsUtil.setValue("normalBalance", "1000")
        val a = Robolectric.buildActivity(AssetZhuanchuActivity::class.java).setup().get()
        // The rules text arrives from the server, so its first appearance marks the screen as
        // loaded.
        waitFor("rules") { a.tv_zhuanchushuoming.text.isNotEmpty() }
        assertEquals("可用余额：1000BBC", a.tv_keyong.text.toString())
        assertTrue(a.tv_zhuanchushuoming.text.contains("3. 每小时最多转出3次；\n4. 每日最多转出10次；\n5. 单笔最少转出10 BBC；\n6. 单笔超过1000 BBC"))
        a.iv_shouxufei.performClick()
        assertEquals(View.VISIBLE, a.shouxufeishuoming.visibility)
        assertEquals("转出手续费比例：9", a.shouxufeishuoming.text.toString())
        // btn_quanbu fills in the whole 1000 from the stored balance.
        a.btn_quanbu.performClick()
        assertEquals("1000", a.amount.text.toString())
        a.amount.setText("10")
        // With 10 BBC and a fee ratio of 9, the shown fee is 90.0 TRX, that is 10 × 9.
        assertEquals("10 BBC" to "90.0TRX", a.tv_daozhangshuliang.text.toString() to a.shouxufei_rate.text.toString())
        a.et_address.setText(to)
        a.btn_zhuanchu.performClick()
        pay(a.payDialog, "654321")
        waitFor("refusal") { toast() == "兑换密码错误" }
        // A wrong PIN leaves the BBC dialog open for another try.
        assertTrue(a.payDialog.isShowing)
        pay(a.payDialog, "123456")
        waitFor("success") { a.isFinishing }
        assertEquals("转出成功", toast())
        // Traced: BBC 1000 − 10 = 990, and the 90 TRX fee takes TRX from 500 to 410.
        assertEquals(mapOf("BBC" to "990", "TRX" to "410"), balances())
    }

    @Test
    fun trxWithdrawShowsBalanceAndRulesThenMovesTheBalance() {
        login()
        setPayPassword()
        PrefsUtil.setValue("normalBalanceTRX", "500")
        val a = Robolectric.buildActivity(TRXZhuanchuActivity::class.java).setup().get()
        waitFor("rules") { a.v<TextView>(R.id.tv_zhuanchushuoming).text.isNotEmpty() }
        assertEquals("转出说明：\n1. 单笔最少转出10 TRX；\n2. 单笔超过5000 TRX需人工审核。", a.v<TextView>(R.id.tv_zhuanchushuoming).text.toString())
        assertEquals("可用余额：500 TRX", a.v<TextView>(R.id.tv_keyong).text.toString())
        a.v<View>(R.id.btn_quanbu).performClick()
        // The full 500 is shown as the arriving amount, with no fee subtracted on screen.
        assertEquals("500 TRX", a.v<TextView>(R.id.tv_daozhangshuliang).text.toString())
        tryWithdraw(a, "20", to)
        pay(a.payDialog, "654321")
        waitFor("refusal") { toast() == "兑换密码错误" }
        // Unlike the BBC screen, a wrong PIN here closes the dialog but keeps the screen open. The
        // next tryWithdraw therefore opens a fresh dialog.
        assertFalse(a.payDialog.isShowing || a.isFinishing)
        tryWithdraw(a, "20", to)
        pay(a.payDialog, "123456")
        waitFor("success") { a.isFinishing }
        // A 20 TRX withdrawal lowers TRX by 21, from 500 to 479, and leaves BBC untouched.
        assertEquals(mapOf("BBC" to "1000", "TRX" to "479"), balances())
    }
}
