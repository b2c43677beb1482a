/*
 * Drives the Home fragment inside MainActivity: the card list and its exchange through PayDialog,
 * the banner, the scrolling notice line, the paged notice list, the personal popup, the profile
 * refresh and pull-to-refresh. startHome optionally logs in, builds MainActivity and waits for
 * four cards plus the update dialog. comeBack cycles the activity's lifecycle and waits until the
 * card list is replaced; that is how changes made straight through the API become visible on
 * screen. Seed changes through reseed happen before the screen starts or before comeBack.
 */
package com.taldalin.bbc

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.google.gson.JsonObject
import com.taldalin.bbc.activity.*
import com.taldalin.bbc.adapter.HomeCardsAdapter
import com.taldalin.bbc.adapter.SystemMessageAdapter
import com.taldalin.bbc.dialog.PayDialog
import com.taldalin.bbc.fragment.main.Home
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.toRequestBody
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.view.PasswordView
import kotlinx.android.synthetic.main.activity_gonggao_detail.*
import kotlinx.android.synthetic.main.activity_system_message.*
import kotlinx.android.synthetic.main.fragment_home.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class HomeTest : AppTest() {
    private lateinit var main: ActivityController<MainActivity>
    /**
     * Looked up afresh on each use by its class-name tag, so it keeps working after lifecycle
     * cycles.
     */
    private val home get() = main.get().supportFragmentManager.findFragmentByTag(Home::class.java.name) as Home
    private val cards get() = home.recycler_home_cards.adapter as HomeCardsAdapter
    private val api get() = RetrofitClient.getInstance().api
    private fun s(id: Int) = home.getString(id)
    /**
     * Runs main-looper tasks while advancing that looper's clock by ms; with 0 it only drains what
     * is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun started() = nextStarted()?.component?.className
    private fun hold(i: Int) = card(i).findViewById<TextView>(R.id.tv_card_hold).text.toString()
    /**
     * idle() lets the RecyclerView lay out first. The holder is null for a position that is not
     * bound, and the !! turns that into a failure.
     */
    private fun card(i: Int) = idle().let { home.recycler_home_cards.findViewHolderForAdapterPosition(i)!!.itemView }

    private fun startHome(loggedIn: Boolean = true) {
        if (loggedIn) login().also { PrefsUtil.setValue("loginAccount", "13800000000") } // as the login screen does
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waiting for the update dialog too means later checks of ShadowDialog.getLatestDialog see
        // dialogs the test opened, not this one arriving late.
        waitFor("cards and update offer") { cards.data.size == 4 && ShadowDialog.getLatestDialog() != null }
    }

    /** Leaves Home for another screen and comes back; waits until the cards are loaded again. */
    private fun comeBack() {
        // Compared by identity, so a freshly loaded list counts even when its contents are equal.
        val before = cards.data
        main.pause().stop().restart().start().resume()
        waitFor("cards again") { cards.data !== before }
    }

    /**
     * Sets the exchange password to 246810 through the API, without any screen.
     */
    private fun setPayPassword() = api.changeSetDuihuanPassword(mapOf("newConvertPassword" to "246810")).blockingFirst()

    @Test
    fun showsTheCardsWithTheirHoldings() {
        startHome()
        assertEquals("体验信仰卡", card(0).findViewById<TextView>(R.id.tv_card_name).text.toString())
        // The first number counts exchanged cards: card 1 goes from 0/5 to 1/5 after one exchange
        // below, while card 0 is already full at 1/1.
        assertEquals(listOf("1/1", "0/5", "0/3", "0/2"), (0..3).map { hold(it) })
    }

    @Test
    fun exchangeNeedsACountLeftASetPasswordAndSixDigits() {
        startHome()
        // Card 0 has no count left, so it is refused before any password check.
        card(0).findViewById<View>(R.id.btn_duihuan).performClick()
        assertEquals(s(R.string.duihuanshuliangbuzu), toast())
        // Card 1 has room, but no exchange password is set yet, so it is refused and no PayDialog
        // opens.
        card(1).findViewById<View>(R.id.btn_duihuan).performClick()
        assertEquals(s(R.string.no_duihuan_password), toast())
        assertFalse(ShadowDialog.getLatestDialog() is PayDialog)

        setPayPassword()
        PrefsUtil.setValue("convertPassword", "true") // as the exchange password screen does
        // The password flag is only seen after comeBack reloads the screen, so the next click on
        // card 1 opens the PayDialog.
        comeBack()
        card(1).findViewById<View>(R.id.btn_duihuan).performClick()
        val dialog = ShadowDialog.getLatestDialog() as PayDialog
        val pwd = dialog.findViewById<PasswordView>(R.id.iv_pwd)
        ShadowToast.reset()
        // Five digits are not submitted: after 500 ms there is still no toast.
        pwd.setText("24681")
        idle(500)
        assertNull(toast())
        // A wrong six-digit code gets the server's refusal, and the dialog stays open for another
        // try.
        pwd.setText("111111")
        waitFor("refusal") { toast() == "兑换密码错误" }
        assertTrue(dialog.isShowing)
        // The right code closes the dialog, and the reload raises card 1 from 0/5 to 1/5.
        pwd.setText("246810")
        waitFor("exchange") { toast() == s(R.string.duihuan_chenggong) }
        assertFalse(dialog.isShowing)
        assertEquals("1/5", hold(1))
    }

    @Test
    fun bannerShowsTheHomePicturesAndPlaysWhileShown() {
        startHome(loggedIn = false)
        // The banner's first child is its ViewPager; the test takes an adapter count of 2000 as
        // the sign that the pictures are set.
        val pager = home.banner.getChildAt(0) as ViewPager
        waitFor("banner") { pager.adapter?.count == 2000 }
        val first = pager.currentItem
        // After 7.5 s, exactly one page has turned.
        idle(5000 + 2500)
        assertEquals(first + 1, pager.currentItem)
        // Once the activity is stopped, 10 more seconds turn no page, so playback pauses while the
        // screen is not shown.
        main.pause().stop()
        idle(10000)
        assertEquals(first + 1, pager.currentItem)
    }

    @Test
    fun noticesScrollAndOpenTheirDetail() {
        startHome(loggedIn = false)
        val line = { (home.scroll_message.currentView as TextView).text.toString() }
        // The line starts at notice id 4 and moves to id 3 after 3.6 s; each click opens the
        // notice currently shown.
        waitFor("notices") { line() == "转出规则调整" }
        home.scroll_message.performClick()
        val detail = nextStarted()!!
        assertEquals("4", detail.getStringExtra("id"))
        idle(3000 + 600)
        assertEquals("慈善驿站上线", line())
        home.scroll_message.performClick()
        assertEquals("3", nextStarted()!!.getStringExtra("id"))

        // The detail screen is built from the very intent Home sent, so it loads the notice with
        // id 4.
        val page = Robolectric.buildActivity(GonggaoDetailActivity::class.java, detail).setup().get()
        waitFor("detail") { page.title_tv.text.toString().trim() == "单笔转出超过审核值时需人工审核。" }

        // With no notices left, the placeholder line opens nothing.
        reseed { it.getAsJsonArray("notices").run { while (size() > 0) remove(0) } }
        comeBack()
        waitFor("placeholder") { line() == s(R.string.zanwu_xiaoxi) }
        while (nextStarted() != null) Unit // the permission request of the restarted screen
        home.scroll_message.performClick()
        assertNull(nextStarted())
    }

    @Test
    fun messageListPagesThroughAllNotices() {
        // Adds notices 5 to 13 to the four seeded ones, 13 in all, with higher ids dated later.
        reseed { seed ->
            for (i in 5..13) seed.getAsJsonArray("notices").add(JsonObject().apply {
                addProperty("id", "$i"); addProperty("title", "公告$i"); addProperty("content", "内容$i")
                addProperty("createTime", "2021-04-%02d 10:00:00".format(i))
            })
        }
        startHome(loggedIn = false)
        home.message_all.performClick()
        val list = Robolectric.buildActivity(SystemMessageActivity::class.java, nextStarted()).setup().get()
        val adapter = list.recycler_message.adapter as SystemMessageAdapter
        // Pages hold ten, newest first, so the first page runs from id 13 down to id 4.
        waitFor("first page") { adapter.data.size == 10 }
        assertEquals("公告13", adapter.data[0].title)
        list.recycler_message.scrollToPosition(adapter.itemCount - 1)
        // Scrolling to the end fetches the last three. The next scroll finds nothing more, and the
        // loader reports End with 13 items.
        waitFor("second page") { adapter.data.size == 13 }
        list.recycler_message.scrollToPosition(adapter.itemCount - 1)
        waitFor("end") { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        assertEquals(13, adapter.data.size)
        // Position 12 is the oldest notice, id 1.
        list.recycler_message.findViewHolderForAdapterPosition(12)!!.itemView.performClick()
        assertEquals("1", nextStarted()!!.getStringExtra("id"))
    }

    @Test
    fun personalMenuOpensItsEntriesAndLanguageIsNotOpenYet() {
        startHome()
        home.personal.performClick()
        // Opening the menu shows the account stored by startHome.
        assertTrue(home.personalPopupWindow!!.isShowing)
        assertEquals("13800000000", home.tv_account.text.toString())
        for ((id, screen) in listOf(R.id.ll_gerenziliao to PersonalXinxiActivity::class.java,
                R.id.ll_wodelianmeng to MyLianMengActivity::class.java, R.id.ll_shezhi to SettingActivity::class.java,
                R.id.ll_yaoqinghaoyou to SharePictureActivity::class.java, R.id.ll_baipishu to WhiteBookActivity::class.java)) {
            // Entries remain clickable through popupWindow_view after the popup closes, so each
            // one is clicked in turn without reopening it; each must open its screen and leave the
            // popup closed.
            home.popupWindow_view.findViewById<View>(id).performClick()
            assertEquals(screen.name, started())
            assertFalse(home.personalPopupWindow!!.isShowing)
        }
        home.iv_language_select.performClick()
        assertEquals(s(R.string.stay_open), toast())
    }

    @Test
    fun savedProfileIsRefreshedOnResume() {
        startHome()
        // The profile is written to prefs once user info arrives; inviteCode appearing shows that
        // has happened.
        waitFor("profile saved") { PrefsUtil.getValue("inviteCode") == "AB12CD" }
        // With no nickname stored, the row shows the prompt and opens the editor in nickname mode.
        assertEquals(s(R.string.set_nickname), home.tv_nickname_value.text.toString())
        home.tv_nickname_value.performClick()
        val edit = nextStarted()!!
        assertEquals(EditXinxiActivity::class.java.name, edit.component?.className)
        assertEquals("nickname", edit.getStringExtra("type"))

        // The name changes only on the server. The first comeBack saves it to prefs; the second is
        // needed before the row shows it.
        api.setNickname(mapOf("userName" to "小明")).blockingFirst()
        comeBack()
        waitFor("new name saved") { PrefsUtil.getValue("username") == "小明" }
        comeBack()
        assertEquals("小明", home.tv_nickname_value.text.toString())
    }

    @Test
    fun pullToRefreshReloadsTheCards() {
        startHome()
        setPayPassword()
        // Exchanges card id 2, the card at position 1, straight through the API, so the screen
        // still shows 0/5 until it reloads.
        api.duihuanXinyangka(toRequestBody(mapOf("cardId" to "2", "convertPassword" to "246810"))).blockingFirst()
        // A pull sets the spinner and, once its animation ends (Robolectric runs no such animation), calls the listener.
        home.swipe.isRefreshing = true
        // mListener is private, so reflection reaches the listener Home registered.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(home.swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Done once the spinner is cleared and card 1 shows the exchange made above.
        waitFor("reloaded") { !home.swipe.isRefreshing && hold(1) == "1/5" }
    }
}
