/*
 * Robolectric tests of the settings screen, both password screens and the real-name screen, driven
 * through the screens' own buttons and checked by toasts, stored preferences and the user info
 * returned by the API. Preferences "convertPassword" and "idAuthStatus" decide the labels and
 * field visibility, so tests set them before opening a screen. The save() helper fills and submits
 * either password screen. Local checks are asserted straight after it; answers from the server are
 * awaited with waitFor. The real-name test also runs a local OSS server and must stop it even when
 * an assertion fails.
 */
package com.taldalin.bbc

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.taldalin.bbc.activity.*
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.utils.PrefsUtil
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.android.synthetic.main.activity_shiming_renzheng.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import standin.OssServer

class SettingsTest : AppTest() {
    /**
     * Opens any activity class through create, start and resume and returns the instance.
     */
    private fun <T : Activity> open(c: Class<T>) = Robolectric.buildActivity(c).setup().get()

    /**
     * Asks the API directly and blocks for the first reply, so tests see what the server stored
     * rather than what a screen shows.
     */
    private fun userInfo() = RetrofitClient.getInstance().api.getUserInfo().blockingFirst().data

    /** Fills the three password fields (both password screens name them alike), saves, and checks the toast if given. */
    private fun Activity.save(old: String, new: String, again: String, message: Int? = null) {
        listOf(R.id.et_old_password to old, R.id.et_new_password to new, R.id.et_new_password2 to again)
            .forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
        findViewById<View>(R.id.btn_save).performClick()
        // nextSecond() runs before each toast check, and also lets a second save() be taken as a
        // fresh press.
        nextSecond()
        // With no message given, nothing is checked here and the caller waits for a server reply
        // instead.
        message?.let { assertEquals(getString(it), toast()) }
    }

    @Test
    fun showsTitleRealNameStateVersionOpensRowsAndLogsOut() {
        // "convertPassword" is stored as the string "false" or "true", while "idAuthStatus" is a
        // boolean.
        PrefsUtil.setValue("convertPassword", "false")
        PrefsUtil.setValue("idAuthStatus", false)
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val a = screen.get()
        // The title is read again on each call, so the same lambda checks it before and after the
        // resume.
        val title = { a.item_duihuan_password.findViewById<TextView>(R.id.tv_siv_title).text.toString() }
        assertEquals(a.getString(R.string.set_duihuan_password), title())
        // An unverified user gets an empty status on the real-name row; the version row shows
        // "1.0".
        assertEquals(listOf("", "1.0"), listOf(a.item_shimingrenzheng, a.item_banbengengxin).map { statusOf(it).text.toString() })
        mapOf(a.item_shimingrenzheng to ShimingRenzhengActivity::class.java, a.item_duihuan_password to DuihuanPasswordActivity::class.java,
            a.item_xiugai_login_password to XiugaiLoginPasswordActivity::class.java).forEach { (row, target) ->
            row.performClick()
            assertEquals(target.name, nextStarted()?.component?.className)
        }
        PrefsUtil.setValue("convertPassword", "true")
        PrefsUtil.setValue("idAuthStatus", true)
        // Pausing and resuming makes the screen re-read both preferences, as the two asserts that
        // follow show.
        screen.pause().resume()
        assertEquals(a.getString(R.string.xiugai_duihuan_password), title())
        assertEquals(a.getString(R.string.authenticated), statusOf(a.item_shimingrenzheng).text.toString())
        nextSecond()
        a.item_shimingrenzheng.performClick()
        // Once verified, the real-name row starts nothing.
        assertNull(nextStarted())
        a.btn_logout.performClick()
        a.logoutDialog.findViewById<View>(R.id.tv_btn_confirm)!!.performClick()
        // Confirming logout removes "convertPassword", opens login and finishes the settings
        // screen.
        assertFalse(PrefsUtil.has("convertPassword"))
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun changesTheLoginPasswordThenTheNewOneLogsIn() {
        login()
        val a = open(XiugaiLoginPasswordActivity::class.java)
        a.save("wrong123", "newpass99", "newpass99")
        // This refusal text comes from the server and is shown as the toast unchanged, so it is
        // matched as a literal rather than a string resource.
        waitFor("refusal") { toast() == "原密码错误" }
        a.save("abc12345", "newpass99", "newpass99")
        waitFor("changed") { a.isFinishing }
        assertEquals(a.getString(R.string.wancheng), toast())
        login(password = "newpass99")
        // A login with the new password succeeds and the API returns the seeded phone.
        assertEquals("13800000000", userInfo().phone)
    }

    @Test
    fun passwordChecksRunInOrderAndStopAtTheFirst() {
        open(XiugaiLoginPasswordActivity::class.java).apply {
            // No login happens in this test, so every case stops at a local check; each call fills
            // one more field to reach the next message.
            save("", "", "", R.string.input_old_password)
            save("abc12345", "", "", R.string.input_new_password3)
            // "short1" is rejected by the password format rule before the repeat field is looked
            // at.
            save("abc12345", "short1", "", R.string.mima_type)
            save("abc12345", "newpass99", "", R.string.input_new_password4)
            save("abc12345", "newpass99", "newpass98", R.string.new_password_buyizhi)
        }
        PrefsUtil.setValue("convertPassword", "false")
        open(DuihuanPasswordActivity::class.java).apply {
            // Setting a first exchange password skips the old-password check, so an empty old
            // field still moves on to the new one.
            save("", "", "", R.string.input_new_password3)
            save("", "12345", "", R.string.six_num)
            save("", "123456", "", R.string.input_new_password4)
            save("", "123456", "123457", R.string.new_password_buyizhi)
        }
        PrefsUtil.setValue("convertPassword", "true")
        // Once an exchange password exists, an empty old field is refused even when the new pair
        // is valid.
        open(DuihuanPasswordActivity::class.java).save("", "123456", "123456", R.string.input_old_password)
    }

    @Test
    fun setsTheExchangePasswordThenChangesItWithTheOldOne() {
        login()
        PrefsUtil.setValue("convertPassword", "false")
        val set = open(DuihuanPasswordActivity::class.java)
        // With no exchange password set yet, the old-password field is hidden.
        assertEquals(View.GONE, set.findViewById<View>(R.id.et_old_password).visibility)
        set.save("", "123456", "123456")
        waitFor("set") { set.isFinishing }
        // A successful set stores the string "true" locally, and the server reports the same.
        assertEquals("true", PrefsUtil.getValue("convertPassword"))
        assertEquals("true", userInfo().convertPassword)
        val change = open(DuihuanPasswordActivity::class.java)
        assertEquals(change.getString(R.string.xiugai_duihuan_password), change.findViewById<TextView>(R.id.tv_yj_title).text)
        assertEquals(View.VISIBLE, change.findViewById<View>(R.id.et_old_password).visibility)
        change.save("111111", "654321", "654321")
        // The wrong old exchange password is refused by the server with its own text.
        waitFor("refusal") { toast() == "原兑换密码错误" }
        change.save("123456", "654321", "654321")
        waitFor("changed") { change.isFinishing }
        assertEquals(change.getString(R.string.wancheng), toast())
    }

    @Test
    fun verifiesTheRealNameWithBothIdPhotosOnOss() {
        // The local OSS server listens on 443, and the finally block stops it so a failing assert
        // does not leave the port taken.
        val oss = OssServer.start(443)
        try {
            // Photos picked while the OSS credentials are refused (no login) are not uploaded, so nothing is sent.
            val early = open(ShimingRenzhengActivity::class.java)
            waitFor("refused credentials") { toast() == "登录已失效，请重新登录" }
            early.et_input_zhenshixingming.setText("张三")
            early.et_input_shenfenzhenghao.setText("11010119900307123X")
            pickPicture(early, early.iv_shenfenzhengzhengmian, "front.jpg")
            pickPicture(early, early.iv_shenfenzhengfanmian, "back.jpg")
            early.btn_next_step_renlian.performClick()
            // Although name and ID number are filled, the submit stops at the front photo, because
            // neither picture was uploaded.
            assertEquals(early.getString(R.string.select_photo_front), toast())
            login()
            // Reset after login so the screen treats the user as not yet verified.
            PrefsUtil.setValue("idAuthStatus", false)
            val a = open(ShimingRenzhengActivity::class.java)
            fun submit(message: Int) {
                a.btn_next_step_renlian.performClick(); nextSecond(); assertEquals(a.getString(message), toast())
            }
            // Each submit fills one more input and shows the next missing one: name, ID number,
            // front photo, back photo.
            submit(R.string.input_zhenshixingming)
            a.et_input_zhenshixingming.setText("张三")
            submit(R.string.input_shenfenzhenghao)
            a.et_input_shenfenzhenghao.setText("11010119900307123X")
            submit(R.string.select_photo_front)
            // Picking before the OSS client exists would not upload, so the test waits for it
            // first.
            waitFor("OSS credentials") { a.ossService != null }
            pickPicture(a, a.iv_shenfenzhengzhengmian, "front.jpg")
            // zhengUrl stays empty until the front upload has finished.
            waitFor("front upload") { a.zhengUrl.isNotEmpty() }
            submit(R.string.select_photo_back)
            // A new front photo, and the back one picked while it still uploads: both land.
            val firstFront = a.zhengUrl
            pickPicture(a, a.iv_shenfenzhengzhengmian, "front2.jpg")
            Thread.sleep(2) // object keys are millisecond timestamps
            pickPicture(a, a.iv_shenfenzhengfanmian, "back.jpg")
            waitFor("both uploads") { a.zhengUrl != firstFront && a.fanUrl.isNotEmpty() }
            a.btn_next_step_renlian.performClick()
            waitFor("verified") { a.isFinishing }
            assertEquals("实名认证成功", toast())
            assertTrue(PrefsUtil.getValue("idAuthStatus", false))
            val urls = listOf(a.zhengUrl, a.fanUrl)
            // The object key is the part of each URL after ".aliyuncs.com/", and that key must
            // have been stored by the OSS server.
            urls.forEach { assertNotNull(it, OssServer.OBJECTS[it.substringAfter(".aliyuncs.com/")]) }
            val info = userInfo()
            // The server records the verified state as "1" together with both URLs.
            assertEquals(listOf("1") + urls, listOf(info.idAuthStatus, info.userInfo?.idFrontUrl, info.userInfo?.idBackUrl))
        } finally {
            oss.stop()
        }
    }
}
