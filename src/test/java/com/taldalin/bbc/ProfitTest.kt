/*
 * Robolectric tests of the profit screen and the income records screen, run with the helpers
 * inherited from AppTest. Each test builds a screen, polls with waitFor until the replies have
 * filled its views, then calls settle() so RecyclerView rows exist before getChildAt reads them.
 * The collect test goes on from the profit screen into the records screen, built from the intent
 * the profit screen started. The paging test swaps the stored token to make one load-more request
 * fail and then succeed.
 */
package com.taldalin.bbc

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.taldalin.bbc.activity.IncomeDetailsActivity
import com.taldalin.bbc.fragment.main.ProfitActivity
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.utils.PrefsUtil
import kotlinx.android.synthetic.main.activity_profit_jilu.recycle_view as records
import kotlinx.android.synthetic.main.activity_profit_jilu.swipeRefreshLayout
import kotlinx.android.synthetic.main.activity_profit_jilu.total_earnings
import kotlinx.android.synthetic.main.fragment_profit.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ProfitTest : AppTest() {
    /**
     * setup() takes the activity through create, start and resume, so it is on screen and its
     * first requests are sent.
     */
    private fun profit() = Robolectric.buildActivity(ProfitActivity::class.java).setup().get()

    /**
     * The row must hold a TextView with that id; the text comes back as a String so it compares
     * with literals.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * idleFor moves the main looper's clock 100 ms on and runs what is due by then, including the
     * RecyclerView layout passes that create the rows.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Restarts the stand-in with the seeded user changed by [edit], then logs in. */
    private fun seedUser(edit: JsonObject.() -> Unit) {
        // Only the first entry of "users" is edited, so each test sees that user after the
        // following login().
        reseed { it.getAsJsonArray("users")[0].asJsonObject.edit() }
        login()
    }

    @Test
    fun showsCardsTotalLevelAndCollectableIncome() {
        login()
        val a = profit()
        // Both conditions are polled together, because the income bubbles and the card list fill
        // in separately and a check on one alone could pass too early.
        waitFor("figures") { a.tag_cloud.childCount == 3 && a.profitCardListAdapter.data.size == 1 }
        settle()
        assertEquals(3, (a.recycle_view.layoutManager as GridLayoutManager).spanCount)
        assertEquals("体验信仰卡  x1", a.recycle_view.getChildAt(0).text(R.id.tv_card))
        // The title expected here is the one levelTitles maps to level 1, so the seeded user is at
        // that level.
        assertEquals(listOf("0", a.getString(R.string.yijicishandashi), "0.5"),
                listOf(a.tv_leijishouyi.text, a.tv_cishan_level.text, (a.tag_cloud.getChildAt(0) as TextView).text).map { it.toString() })
    }

    @Test
    fun collectAllSendsEveryIdThenRefreshesAndHasNothingLeft() {
        login()
        val a = profit()
        waitFor("collectable income") { a.tag_cloud.childCount == 3 }
        a.btn_yijianshouqu.performClick()
        // The stand-in only credits ids named in {"income":[...]}: all three arrive as 3 x 0.5.
        waitFor("collected") { a.tv_leijishouyi.text.toString() == "1.5" }
        assertEquals(a.getString(R.string.get_success), toast())
        assertEquals(0, a.tag_cloud.childCount)
        // After a successful collect the id list is empty, so the next press has nothing to send.
        assertEquals(emptyList<Int>(), a.idList)
        nextSecond()
        a.btn_yijianshouqu.performClick()
        // With no bubbles left, the second press shows the no-income message.
        assertEquals(a.getString(R.string.no_income_draw_time), toast())
        // The records screen now lists them as credited.
        a.tv_kuangjishouyi.performClick()
        // The records screen is built from the intent the profit screen just started, so it
        // receives whatever extras that intent carries.
        val records = Robolectric.buildActivity(IncomeDetailsActivity::class.java, nextStarted()).setup().get()
        waitFor("records") { records.recordAdapter.data.size == 3 }
        settle()
        // The records total matches the three collected amounts, 3 x 0.5.
        assertEquals("1.5", records.total_earnings.text.toString())
        assertEquals(a.getString(R.string.asset_yidaozhang), records.records.getChildAt(0).text(R.id.tv_status))
    }

    @Test
    fun levelTitles() {
        val titles = mapOf(0 to R.string.cishanzhiyuanzhe, 1 to R.string.yijicishandashi, 2 to R.string.erjicishandashi,
                3 to R.string.sanjicishandashi, 4 to R.string.sijicishandashi, 9 to R.string.weizhidengji)
        for ((level, title) in titles) {
            // Each level gets a fresh reseed, login and screen, and the assert message names the
            // level that failed; 9 stands for any value outside 0 to 4.
            seedUser { addProperty("level", level) }
            val a = profit()
            waitFor("level $level") { a.tv_cishan_level.text.isNotEmpty() }
            assertEquals("level $level", a.getString(title), a.tv_cishan_level.text.toString())
        }
    }

    @Test
    fun incomeRecordsPageRefreshAndLoadMore() {
        // Eight cards held for three days: 24 records, pages of 20.
        seedUser { add("cards", JsonArray().apply { repeat(8) { add("1") } }) }
        val a = Robolectric.buildActivity(IncomeDetailsActivity::class.java).setup().get()
        waitFor("first page") { a.recordAdapter.data.size == 20 }
        settle()
        val row = a.records.getChildAt(0)
        // Nothing has been collected yet, so the first row is not credited and the total shows 0.
        assertEquals(listOf("+0.5", a.getString(R.string.not_arrive_to_account), "0"),
                listOf(row.text(R.id.tv_profit_account), row.text(R.id.tv_status), a.total_earnings.text.toString()))

        // Scrolling to the last position brings the load-more footer on screen, which is what
        // starts the next page request.
        fun scrollToEnd() { a.records.scrollToPosition(a.recordAdapter.itemCount - 1); settle() }
        // A load-more that fails asks for the same page again when tapped.
        val token = PrefsUtil.getValue("token")
        // Clearing RecyclerView's cached client makes the next request go through a client built
        // after the token change; the restore two lines down does the same.
        PrefsUtil.setValue("token", "expired").also { RetrofitClient.instance = null }
        scrollToEnd()
        waitFor("refusal") { a.recordAdapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail }
        PrefsUtil.setValue("token", token).also { RetrofitClient.instance = null }
        settle()
        // itemCount includes the load-more footer, so the last position is that footer (now
        // showing the failure) and not record 20.
        a.records.findViewHolderForAdapterPosition(a.recordAdapter.itemCount - 1)!!.itemView.performClick()
        waitFor("second page") { a.recordAdapter.data.size == 24 }
        scrollToEnd()
        waitFor("end of list") { a.recordAdapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        // After the failed attempt and two loaded pages, page reads 3 and all 24 records are held.
        assertEquals(3 to 24, a.page to a.recordAdapter.data.size)

        // mListener is the private field that holds the listener given to setOnRefreshListener;
        // calling it directly stands in for a pull gesture.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(a.swipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh replaces the 24 records with the first 20 and must also stop the spinner.
        waitFor("refreshed") { a.recordAdapter.data.size == 20 && !a.swipeRefreshLayout.isRefreshing }
        assertEquals(1, a.page)
    }
}
