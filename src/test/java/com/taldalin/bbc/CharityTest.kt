/*
 * Covers the charity task tab, the task detail screen and the task record list. This includes
 * listing tasks with their backgrounds, claiming through a confirm dialog, the resetting state
 * after a claim, picking proof pictures, uploading them to an OSS server started on port 443 and
 * the text each record status produces. claim makes claims straight through the API. review sets
 * record states by writing private fields of the server object, so each screen opens onto a known
 * record. settle lets the main looper run 100 ms, so RecyclerView rows are laid out before
 * findViewHolderForAdapterPosition is called on them.
 */
package com.taldalin.bbc

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSONObject
import com.taldalin.bbc.activity.RenwuDetailActivity
import com.taldalin.bbc.activity.RenwuJiluActivity
import com.taldalin.bbc.fragment.main.ChishanYizhan
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.toRequestBody
import kotlinx.android.synthetic.main.activity_main.bottombar
import kotlinx.android.synthetic.main.activity_renwu_detail.*
import kotlinx.android.synthetic.main.activity_renwu_jilu.recycler_view
import kotlinx.android.synthetic.main.fragment_cishanyizhan.banner
import kotlinx.android.synthetic.main.fragment_cishanyizhan.swipeRefreshLayout
import kotlinx.android.synthetic.main.fragment_cishanyizhan.recycle_view as tasks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.OssServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectOutputStream
import java.time.Duration

/**
 * A tall screen lets all three task rows be laid out at once, which row(i) needs.
 */
@Config(qualifiers = "w360dp-h1400dp")
class CharityTest : AppTest() {
    /**
     * Formats a resource string with arguments against the application context.
     */
    private fun s(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * The !! fails the test when the row at position i has not been laid out.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The pair of extras the detail screen reads, so intents can be compared in one assertion.
     */
    private fun Intent.extras() = getStringExtra("charityId") to getStringExtra("type")

    private fun charityTab(): ChishanYizhan {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drains every activity start made while MainActivity launched, so later nextStarted calls
        // see only starts caused by the test.
        while (nextStarted() != null) Unit
        main.bottombar.selectedItemId = R.id.tab_chart_room
        val tab = main.findFragment(ChishanYizhan::class.java)!!
        // Waits for the tab to be shown and holding all three tasks from the server.
        waitFor("tasks") { !tab.isHidden && tab.cishanAdapter.data.size == 3 }
        settle()
        return tab
    }

    /**
     * Claims a task by id through the API and returns the new record's id, which the detail screen
     * takes as charityId.
     */
    private fun claim(task: String) = RetrofitClient.getInstance().api.addTask(JSONObject().fluentPut("charityTaskId", task)
            .toRequestBody()).blockingFirst().data.get("recordId").asString

    /** Sets a task record's review state in the stand-in, as its back office would. */
    private fun review(recordId: String, status: String, message: String = "") {
        fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }
        // Finds the record by its long id field; first throws if no record has that id.
        val rec = (field(server, "taskRecs").get(server) as List<*>).first { field(it!!, "id").getLong(it).toString() == recordId }!!
        field(rec, "status").set(rec, status)
        field(rec, "checkMessage").set(rec, message)
    }

    /**
     * Writing into an ObjectOutputStream throws NotSerializableException if any object reached is
     * not Serializable, so the call succeeding is the check.
     */
    private fun serialize(data: Any) = ObjectOutputStream(ByteArrayOutputStream()).writeObject(data)

    /** Picks two small PNGs through the add tile, as a user does. */
    private fun pickTwo(a: RenwuDetailActivity) {
        settle()
        // Before any pictures are picked, child 0 is the add tile.
        a.recycle_view.getChildAt(0).performClick() // the add tile
        val pick = nextStarted()!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val files = (1..2).map { n -> File(a.cacheDir, "proof$n.png").apply { writeText("picture $n") } }
        val uris = files.map { Uri.fromFile(it) }
        // Both URIs are passed in clipData, the first also as data, the way a multi-select picker
        // answers.
        val result = Intent().setData(uris[0]).apply { clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) } }
        // Delivers the result to the activity as if the picker had returned it for that exact
        // request intent.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result)
        settle()
    }

    private fun detail(id: String, type: String) = Robolectric.buildActivity(RenwuDetailActivity::class.java,
            Intent().putExtra("charityId", id).putExtra("type", type)).setup().get()

    @Test
    fun tabShowsBannerAndTasksWithCyclingBackgrounds() {
        val tab = charityTab()
        // The banner's first child is its ViewPager; one page means the single banner item is
        // bound.
        waitFor("banner") { (tab.banner.getChildAt(0) as ViewPager).adapter?.count == 1 }
        val first = tab.tasks.row(0)
        assertEquals(listOf("社区任务", "5   BBC", s(R.string.lingqu_renwu)),
                listOf(R.id.tv_shequrenwu, R.id.quest_rewards, R.id.btn_wancheng).map { first.text(it) })
        // The row's if_show text is hidden while the task can still be claimed.
        assertEquals(View.GONE, first.findViewById<View>(R.id.if_show).visibility)
        // The first gradient colour is compared, since two GradientDrawable instances are not
        // equal even when built from the same resource.
        val colour = { d: Any? -> (d as GradientDrawable).colors!![0] }
        listOf(R.drawable.bg_shequ, R.drawable.bg_jigoutuandui, R.drawable.bg_3).forEachIndexed { i, bg ->
            assertEquals(colour(tab.resources.getDrawable(bg, null)), colour(tab.tasks.row(i).findViewById<View>(R.id.main_ll).background))
        }
        // The tab's data, tasks and backgrounds included, can be passed on as a Serializable extra.
        serialize(RetrofitClient.getInstance().api.getCiShanMainList().blockingFirst().data)
    }

    @Test
    fun claimAsksFirstOpensTheRecordThenTheRowIsResetting() {
        val tab = charityTab()
        tab.tasks.row(0).findViewById<View>(R.id.btn_wancheng).performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals(s(R.string.are_you_sure_about_registration), ask.window!!.decorView.text(R.id.tv_remind_message))
        // Cancelling must close the dialog without claiming; a claim would start the record
        // screen.
        ask.findViewById<View>(R.id.cancle).performClick()
        assertEquals(false, ask.isShowing)
        // Clears the click window so the second click on the same button counts.
        nextSecond()
        tab.tasks.row(0).findViewById<View>(R.id.btn_wancheng).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure).performClick()
        var opened: Intent? = null
        // Keeps the first started intent; the claim opens the new record directly.
        waitFor("claimed record") { nextStarted()?.also { opened = it } != null }
        assertEquals(RenwuDetailActivity::class.java.name, opened!!.component!!.className)
        val recordId = opened!!.getStringExtra("charityId")!!
        assertEquals("list", opened!!.getStringExtra("type"))
        assertEquals(s(R.string.mission_claim_successful), toast())

        // Pull to refresh: the claimed task (canUse "0") shows its reset period and refuses a second claim.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(tab.swipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waits until the refreshed data marks the first task with canUse "0".
        waitFor("resetting") { tab.cishanAdapter.data[0].canUse == "0" }
        settle()
        assertEquals(s(R.string.zanbukelingqu), tab.tasks.row(0).text(R.id.btn_wancheng))
        // The reset text is formatted with "1", as the server data gives it.
        assertEquals(s(R.string.renwuchongzhizhong, "1"), tab.tasks.row(0).text(R.id.if_show))
        nextSecond()
        tab.tasks.row(0).findViewById<View>(R.id.btn_wancheng).performClick()
        // A claim while resetting is refused locally with the same "1" in the message.
        assertEquals(s(R.string.register_again_after_days, "1"), toast())
        // Rows open the record when resetting, the task otherwise.
        tab.tasks.row(0).performClick()
        assertEquals(recordId to "list", nextStarted()!!.extras())
        tab.tasks.row(1).performClick()
        assertEquals("2" to "unclaimed", nextStarted()!!.extras())
    }

    @Test
    fun detailClaimsTheTask() {
        login()
        // Opens task 2 as unclaimed, so the claim layout is expected rather than a record.
        val a = detail("2", "unclaimed")
        waitFor("task") { a.tv_renwujiangli.text.toString() == "20  BBC" }
        assertEquals(View.VISIBLE to View.GONE, a.unclaimed_ll.visibility to a.already_received.visibility)
        a.lingqu_renwu.performClick()
        // Claiming switches the screen's type to "list" and shows the submit button in place.
        waitFor("claimed") { a.type == "list" && a.btn_submit_renwu.visibility == View.VISIBLE }
        assertEquals(View.GONE to View.VISIBLE, a.unclaimed_ll.visibility to a.already_received.visibility)
    }

    @Test
    fun pickPreviewAndSubmitUploadEachPictureThenUpdateTheRecord() {
        // Stopped in the finally block, so port 443 is freed even when an assertion fails.
        val oss = OssServer.start(443)
        try {
            login()
            val a = detail(claim("1"), "list")
            // Submitting needs both the record and the OSS client built from the fetched
            // credentials.
            waitFor("record and OSS token") { a.btn_submit_renwu.visibility == View.VISIBLE && a.ossService != null }
            a.btn_submit_renwu.performClick()
            // Nothing picked yet, so submit only asks for a proof picture.
            assertEquals(s(R.string.fill_certificate), toast())

            pickTwo(a)
            assertEquals(3, a.recycle_view.childCount) // two pictures and the add tile
            // Clicking the second picture opens the preview positioned on item 1.
            a.recycle_view.getChildAt(1).performClick()
            val preview = ShadowDialog.getLatestDialog()
            assertEquals(1, (preview.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager).currentItem)
            preview.dismiss()

            // Snapshots the existing object keys so only this submit's uploads are counted.
            val before = OssServer.OBJECTS.keys.toSet()
            nextSecond()
            a.btn_submit_renwu.performClick()
            waitFor("submitted") { toast() == s(R.string.succeed) }
            val keys = OssServer.OBJECTS.keys - before
            // Each uploaded object holds the text written into one picked file, so both pictures
            // were sent exactly once.
            assertEquals(setOf("picture 1", "picture 2"), keys.map { String(OssServer.OBJECTS[it]!!) }.toSet())
            waitFor("under review") { a.status_title.text.toString() == s(R.string.under_review_time) }
            assertEquals(View.GONE, a.btn_submit_renwu.visibility)
            // After submit, the picture paths are replaced by URLs ending in the uploaded object
            // keys.
            assertEquals(keys.map { "https://example-bucket.oss-cn-beijing.aliyuncs.com/$it" }.toSet(), a.selectList.map { it.path }.toSet())
            serialize(RetrofitClient.getInstance().api.getDetailByUser(a.charityId).blockingFirst().data) // with its images
        } finally {
            oss.stop()
        }
    }

    @Test
    fun submitWithoutAnUploadEndsTheLoadingAndSaysSo() {
        // The OSS credentials are refused (no login), so there is nothing to upload with.
        val early = detail("1", "list")
        // Without login the credential request is refused, so ossService stays unset.
        waitFor("refused credentials") { toast() == "登录已失效，请重新登录" }
        pickTwo(early)
        // With no OSS client, submit fails at once and must not leave the loading dialog up.
        early.btn_submit_renwu.performClick()
        assertEquals(s(R.string.upload_failed), toast())
        assertFalse(early.loadingDialog!!.isShowing)
        // Credentials, but no OSS stand-in to take the pictures.
        ShadowToast.reset()
        login()
        val a = detail(claim("1"), "list")
        waitFor("OSS token") { a.ossService != null }
        pickTwo(a)
        a.btn_submit_renwu.performClick()
        // Here the failure comes back asynchronously, because nothing listens on port 443.
        waitFor("upload failure") { toast() == s(R.string.upload_failed) }
        assertFalse(a.loadingDialog!!.isShowing)
    }

    @Test
    fun detailStatusTexts() {
        login()
        val id = claim("1")
        // Status 1 reports overdue whatever message is set. Status 3 shows the given message, and
        // 4 shows completion.
        val texts = mapOf("1" to s(R.string.mission_fail_cause, s(R.string.task_is_overdue)),
                "3" to s(R.string.mission_fail_cause, "照片不清晰"), "4" to s(R.string.renwu_wancheng))
        for ((status, text) in texts) {
            review(id, status, "照片不清晰")
            // A new screen per status, since each one loads the record state once on opening.
            val a = detail(id, "list")
            waitFor("status $status") { a.status_title.text.isNotEmpty() }
            assertEquals(text, a.status_title.text.toString())
            // In every one of these states submit is hidden and the result section is shown.
            assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE),
                    listOf(a.btn_submit_renwu, a.result_ll, a.uncommitted).map { it.visibility })
        }
    }

    @Test
    fun recordsShowStatusLabelsAndOpenTheRecord() {
        login()
        val ids = listOf("1", "2", "3").map { claim(it) }
        val labels = mapOf("0" to R.string.submit_renwu, "1" to R.string.task_is_overdue, "2" to R.string.task_audit,
                "3" to R.string.renwu_shibai, "4" to R.string.successful_mission)
        lateinit var a: RenwuJiluActivity
        // The rounds are ["0","1","2"] and ["3","4","0"], so across two rounds every status from 0
        // to 4 is shown.
        for (round in listOf("0", "1", "2", "3", "4", "0").chunked(3)) {
            ids.zip(round).forEach { (id, status) -> review(id, status) }
            a = Robolectric.buildActivity(RenwuJiluActivity::class.java).setup().get()
            waitFor("records") { a.renwuJiluAdapter.data.size == 3 }
            settle()
            // Rows need not follow claim order, so each row's expected label is found through its
            // record id.
            a.renwuJiluAdapter.data.forEachIndexed { i, rec ->
                assertEquals(s(labels.getValue(round[ids.indexOf(rec.id)])), a.recycler_view.row(i).text(R.id.btn_wancheng))
            }
        }
        a.recycler_view.row(0).performClick()
        // The test expects the last claimed record at the top, opened as a "list" record.
        assertEquals(ids.last() to "list", nextStarted()!!.extras())
    }
}
