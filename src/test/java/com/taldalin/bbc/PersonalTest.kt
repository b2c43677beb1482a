/*
 * Covers the profile screens. PersonalXinxiActivity shows values stored in PrefsUtil.
 * EditXinxiActivity saves a nickname or binds an email after a timed code request, and
 * AlterHeadActivity uploads a picked avatar to the local OssServer. Logout clears stored data only
 * after confirmation. pickPicture answers a picker request with a generated file, and editFrom
 * opens the editor through the intent the profile row starts. Saved changes are checked both in
 * PrefsUtil and through getUserInfo.
 */
package com.taldalin.bbc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.taldalin.bbc.activity.*
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.utils.PrefsUtil
import kotlinx.android.synthetic.main.activity_alert_head.*
import kotlinx.android.synthetic.main.activity_edit_xinxi.*
import kotlinx.android.synthetic.main.activity_personal_xinxi.*
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.OssServer
import java.io.File
import java.util.concurrent.TimeUnit

/** Answers the picture picker that [view]'s click opened with a file made here; returns the file. */
fun pickPicture(activity: Activity, view: View, name: String): File {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    view.performClick()
    val request = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
    val file = File(activity.cacheDir, name).apply { writeBytes(ByteArray(2048) { it.toByte() }) }
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    return file
}

/** Status text of a settings row. */
fun statusOf(item: View): TextView = item.findViewById(R.id.tv_siv_status)

class PersonalTest : AppTest() {
    private val api get() = RetrofitClient.getInstance().api

    // A fresh controller on each call, so the screen reads the prefs current at that moment.
    private fun personal() = Robolectric.buildActivity(PersonalXinxiActivity::class.java).setup()

    /** Opens the edit screen the way the profile row does. */
    private fun editFrom(row: (PersonalXinxiActivity) -> View): EditXinxiActivity {
        row(personal().get()).performClick()
        return Robolectric.buildActivity(EditXinxiActivity::class.java, nextStarted()).setup().get()
    }

    @Test
    fun showsStoredProfileLevelTitlesAndBindPrompts() {
        PrefsUtil.setValue("username", "小明")
        PrefsUtil.setValue("phone", "13800000000")
        val screen = personal()
        val a = screen.get()
        // Unbound email and wechat rows show their prompts in blue; a bound email turns gray.
        val blue = ContextCompat.getColor(a, R.color.blue_font)
        assertEquals(listOf("小明", "13800000000", a.getString(R.string.bangdingmail), a.getString(R.string.wechat)),
            listOf(a.item_nicheng, a.item_phone, a.item_email, a.item_wechat).map { statusOf(it).text.toString() })
        assertEquals(listOf(blue, blue), listOf(a.item_email, a.item_wechat).map { statusOf(it).currentTextColor })
        val titles = listOf(R.string.cishanzhiyuanzhe, R.string.yijicishandashi, R.string.erjicishandashi,
            R.string.sanjicishandashi, R.string.sijicishandashi, R.string.wujicishandashi).map { a.getString(it) }
        (titles.mapIndexed { level, title -> "$level" to title } + ("7" to "7") + ("" to "")).forEach { (level, title) ->
            PrefsUtil.setValue("level", level)
            // pause and resume make the screen read the level again, so one screen checks every
            // value.
            screen.pause().resume()
            assertEquals(title, statusOf(a.item_user_level).text)
        }
        PrefsUtil.setValue("email", "me@mail.cn")
        screen.pause().resume()
        assertEquals("me@mail.cn", statusOf(a.item_email).text)
        assertEquals(ContextCompat.getColor(a, R.color.gray_font), statusOf(a.item_email).currentTextColor)
    }

    @Test
    fun changesTheNicknameOnTheServer() {
        login()
        val e = editFrom { it.item_nicheng }
        // Nickname mode hides the code field.
        assertEquals(View.GONE, e.ll_yanzhengma.visibility)
        e.btn_save.performClick()
        assertEquals(e.getString(R.string.input_nickname), toast())
        // Separates the two clicks on save, as the click guard drops a second click within one
        // second.
        nextSecond()
        e.et_content1.setText("小明")
        e.btn_save.performClick()
        waitFor("saved") { e.isFinishing }
        assertEquals("小明", PrefsUtil.getValue("username"))
        assertEquals("小明", api.getUserInfo().blockingFirst().data.username)
    }

    @Test
    fun bindsAnEmailWithItsCodeAfterTheCountdown() {
        login()
        PrefsUtil.setValue("username", "小明")
        val e = editFrom { it.item_email }
        assertEquals("", e.et_content1.text.toString())
        // Fills both fields and saves; when message is given, the toast must match it.
        fun save(mail: String, code: String?, message: Int? = null) {
            e.et_content1.setText(mail); e.et_yanzhengma.setText(code); e.btn_save.performClick(); nextSecond()
            message?.let { assertEquals(e.getString(it), toast()) }
        }
        // Checks come in order: empty mail, malformed mail, then missing code.
        save("", "", R.string.input_email)
        save("me@mail", "1", R.string.input_zhengque_email)
        save("me@mail.cn", "", R.string.input_yanzhengma)
        e.ll_send_yanzhengma.performClick()
        // triggerActions runs due clock tasks on every poll, so the countdown can start once the
        // code request has answered.
        waitFor("countdown") { clock.triggerActions(); e.tv_daojishi.visibility == View.VISIBLE }
        assertEquals("60s", e.tv_daojishi.text.toString())
        assertEquals(View.GONE, e.ll_send_yanzhengma.visibility)
        // After 45 of 60 seconds the label reads 15s. At 60 the label hides and the send link
        // returns.
        clock.advanceTimeBy(45, TimeUnit.SECONDS)
        waitFor("15s") { e.tv_daojishi.text.toString() == "15s" }
        clock.advanceTimeBy(15, TimeUnit.SECONDS)
        waitFor("send again") { e.ll_send_yanzhengma.visibility == View.VISIBLE && e.tv_daojishi.visibility == View.GONE }
        // server.code supplies the code issued for this address, so the bind succeeds.
        save("me@mail.cn", server.code("email", "me@mail.cn"))
        waitFor("bound") { e.isFinishing }
        assertEquals("me@mail.cn", PrefsUtil.getValue("email"))
        assertEquals("me@mail.cn", api.getUserInfo().blockingFirst().data.userInfo?.email)
    }

    @Test
    fun uploadsThePickedAvatarToOssAndSavesItsUrl() {
        val oss = OssServer.start(443)
        try {
            // Before the OSS credentials come (here they are refused: no login), a picked picture is not uploaded.
            val early = Robolectric.buildActivity(AlterHeadActivity::class.java).setup().get()
            waitFor("refused credentials") { toast() == "登录已失效，请重新登录" }
            pickPicture(early, early.img_head, "early.png")
            // No avatar was uploaded, so saving asks for one.
            early.btn_alert.performClick()
            assertEquals(early.getString(R.string.select_avatar), toast())
            login()
            personal().get().head_item.performClick()
            val a = Robolectric.buildActivity(AlterHeadActivity::class.java, nextStarted()).setup().get()
            a.btn_alert.performClick()
            assertEquals(a.getString(R.string.select_avatar), toast())
            nextSecond()
            // ossService is set only once credentials arrive; the picture picked before that was
            // not uploaded.
            waitFor("OSS credentials") { a.ossService != null }
            val file = pickPicture(a, a.img_head, "face.png")
            waitFor("upload") { a.headUrl.isNotEmpty() }
            // The URL is the bucket host, then bbc/app/head/, a number and the picked file's png
            // extension.
            assertTrue(a.headUrl, Regex("https://example-bucket\\.oss-cn-beijing\\.aliyuncs\\.com/bbc/app/head/\\d+\\.png").matches(a.headUrl))
            // Downloads the object from that URL and compares its bytes with the picked file.
            val served = OkHttpClient().newCall(Request.Builder().url(a.headUrl).build()).execute().body!!.bytes()
            assertArrayEquals(file.readBytes(), served)
            a.btn_alert.performClick()
            waitFor("saved") { a.isFinishing }
            assertEquals(a.headUrl, PrefsUtil.getValue("headerUrl"))
            assertEquals(a.headUrl, api.getUserInfo().blockingFirst().data.headerUrl)
        } finally {
            oss.stop()
        }
    }

    @Test
    fun logOutAsksThenClearsStoredDataAndOpensLogin() {
        PrefsUtil.setValue("token", "t")
        val a = personal().get()
        a.btn_logout.performClick()
        assertTrue(a.logoutDialog.isShowing)
        // Cancel only hides the dialog, and the token stays.
        a.logoutDialog.findViewById<View>(R.id.tv_btn_cancel)!!.performClick()
        assertFalse(a.logoutDialog.isShowing)
        assertEquals("t", PrefsUtil.getValue("token"))
        nextSecond()
        a.btn_logout.performClick()
        // Confirm clears the token, opens LoginActivity and finishes the screen.
        a.logoutDialog.findViewById<View>(R.id.tv_btn_confirm)!!.performClick()
        assertEquals("", PrefsUtil.getValue("token"))
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(a.isFinishing)
    }
}
