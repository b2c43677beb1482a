/*
 * Robolectric tests of the team (union) screen, the invite sharing screen and three placeholder
 * screens. Team members are created through the real registration API: register() asks for an SMS
 * code, reads it back from the server and registers under an invite code. One member is then
 * registered under another member's code to make a second level. The tests log in as the seeded
 * user and check counts, paging, tabs, filter and sort dialogs, and the inviter card. The sharing
 * test decodes the QR bitmaps with ZXing and checks the clipboard and the saved image file.
 */
package com.taldalin.bbc

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.taldalin.bbc.activity.*
import com.taldalin.bbc.activity.chat.ChatRoomActivity
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.toRequestBody
import com.taldalin.bbc.utils.PrefsUtil
import kotlinx.android.synthetic.main.activity_my_lian_meng.*
import kotlinx.android.synthetic.main.activity_share_picture.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class UnionInviteTest : AppTest() {
    /**
     * The client is looked up on every access instead of being kept in a field.
     */
    private val api get() = RetrofitClient.getInstance().api

    /** Registers [phone] through the API under the invite code [invite]. */
    private fun register(phone: String, invite: String = "AB12CD") {
        api.regMobileYanzhengma(mapOf("phone" to phone)).blockingFirst()
        val body = JSONObject().apply {
            // The SMS code is read back from the server for the "regist" purpose and this phone,
            // after the request above made it issue one.
            put("phone", phone); put("smsCode", server.code("regist", phone)); put("password", "abc12345"); put("inviteCode", invite)
        }
        api.regMobile(body.toRequestBody()).blockingFirst()
    }

    private fun union() = Robolectric.buildActivity(MyLianMengActivity::class.java).setup().get()

    private fun MyLianMengActivity.row(position: Int, id: Int) =
        recycler_view.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTeamFiguresTabsFilterSortAndPages() {
        (1..12).forEach { if (it != 2) register("139000000%02d".format(it)) }
        login("13900000001")
        // Member 01's own invite code makes 02 a second-level member of the seeded user.
        register("13900000002", api.getUserInfo().blockingFirst().data.inviteCode!!)
        login()
        val a = union()
        val members = a.myLianmengDuiyuanAdapter
        // 11 direct members plus 1 second-level member give the team total of 12, and the first
        // page holds 10.
        waitFor("team") { a.team_zongrenshu.text == "12" && members.data.size == 10 }
        assertEquals(listOf("0", "10", "1"), listOf(a.tv_shimingzongrenshu, a.tv_my_nengliangzhi, a.tv_jinrihuoyuedu).map { it.text })
        // The first row is the last phone registered, masked to its first three and last four
        // digits.
        assertEquals("139****0012", a.row(0, R.id.tv_nickname))
        a.ll_my_yaoqingren.performClick()
        assertEquals(a.getString(R.string.zanwu), toast())
        // The seeded user has no inviter, so the press shows a toast and no dialog.
        assertFalse(a.yaoqingrenDialog.isShowing)
        a.recycler_view.scrollToPosition(10)
        // Scrolling past the first page loads the eleventh direct member; the next scroll finds no
        // more.
        waitFor("second page") { members.data.size == 10 + 1 }
        a.recycler_view.scrollToPosition(11)
        waitFor("end of list") { members.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        assertEquals(10 + 1, members.data.size)
        a.tv_erdaiduiyuan.performClick()
        // The second-level tab lists only member 02.
        waitFor("second-level members") { members.data.map { it.phone } == listOf("13900000002") }
        assertEquals(a.getString(R.string.cishanzhiyuanzhe), a.row(0, R.id.tv_user_level))
        assertEquals(a.getString(R.string.weishiming), a.row(0, R.id.tv_isshiming))
        // Each use waits a second, opens the filter dialog, picks an option and checks that the
        // dialog closed.
        fun filter(id: Int) {
            nextSecond(); a.iv_shaixuan.performClick(); assertTrue(a.shaixuanDialog.isShowing)
            a.shaixuanDialog.findViewById<View>(id).performClick(); assertFalse(a.shaixuanDialog.isShowing)
        }
        filter(R.id.tv_yishiming)
        waitFor("verified only") { members.data.isEmpty() }
        filter(R.id.tv_weishiming)
        waitFor("unverified only") { members.data.size == 1 }
        a.iv_paixu.performClick()
        assertTrue(a.paixuDialog.isShowing)
        val byLevel = a.paixuDialog.findViewById<TextView>(R.id.tv_level_daoxu)
        byLevel.performClick()
        assertFalse(a.paixuDialog.isShowing)
        // The chosen sort option is shown in blue_font after the dialog closes.
        assertEquals(ContextCompat.getColor(a, R.color.blue_font), byLevel.currentTextColor)
    }

    @Test
    fun inviterCardShowsWhoInvitedMe() {
        // AB12CD is the seeded user's invite code, so the new member's inviter is the seeded user.
        register("13900000001")
        login("13900000001")
        val a = union()
        waitFor("inviter") { a.tv_my_yaoqingren.text == "AB12CD" }
        a.ll_my_yaoqingren.performClick()
        assertTrue(a.yaoqingrenDialog.isShowing)
        // The inviter card shows the seeded user's masked phone, level title and unverified state.
        assertEquals("138****0000", a.tv_yaoqingren_nickname.text)
        assertEquals(a.getString(R.string.yijicishandashi), a.tv_yaoqingren_user_level.text)
        assertEquals(a.getString(R.string.weishiming), a.tv_yaoqingren_isshiming.text)
    }

    @Test
    fun invitePagesShowTheCodeCopyTheLinkAndSaveTheShownPage() {
        PrefsUtil.setValue("inviteCode", "AB12CD")
        val a = Robolectric.buildActivity(SharePictureActivity::class.java).setup().get()
        // Each page's view is created later than the activity, so the test waits until every page
        // in the list has one.
        waitFor("both pages") { a.list.all { it.view != null } }
        a.list.forEach { page ->
            val code = page.requireView().findViewById<TextView>(R.id.invitation_code).text.toString()
            assertEquals(a.getString(R.string.invitation_code, "AB12CD"), code)
            val qr = (page.requireView().findViewById<ImageView>(R.id.qr_code).drawable as BitmapDrawable).bitmap
            val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
            // The QR bitmap's pixels are copied into an int array and read by ZXing: luminance
            // source, hybrid binarizer, then the QR reader.
            val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
            assertTrue(text, text.endsWith("invitationCode=AB12CD"))
        }
        a.copylink.performClick()
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.endsWith("invitationCode=AB12CD"))
        assertEquals(a.getString(R.string.copy_succeed), toast())
        // The storage permission is granted before the save, since writing to external storage
        // needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.vp.currentItem = 1
        a.save_image.performClick()
        // With currentItem set to 1 the file is named invite1.jpg, and it must not be empty.
        assertTrue(File(Environment.getExternalStorageDirectory(), "Pictures/invite1.jpg").length() > 0)
        assertEquals(a.getString(R.string.saved_to_local_album), toast())
    }

    @Test
    fun staticScreensShowTheirLayouts() {
        fun texts(v: View): List<String> =
            if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())
        listOf(WhiteBookActivity::class.java to "白皮书内容正在整理中，敬请期待。", RenlianShibieActivity::class.java to "人脸识别功能即将开放",
            ChatRoomActivity::class.java to "暂无消息").forEach { (screen, text) ->
            val a = Robolectric.buildActivity(screen).setup().get()
            // The message names the placeholder text that was not found anywhere in the window.
            assertTrue(text, texts(a.window.decorView).contains(text))
        }
    }
}
