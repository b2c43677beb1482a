/*
 * Drives the registration and password-reset screens under Robolectric against the local server
 * that AppTest starts. It checks the SMS code countdown, the order of the input checks, the stored
 * lastAccount and that the new credentials then log in through the API. Tests share one lazily
 * built RegisterActivity per test instance. tryRegister fills every field, clicks, and moves the
 * test clock one second so the next click is not swallowed by the click window. Countdown
 * assertions go through seconds(), which advances the RxJava test clock and then drains the main
 * looper, so timer ticks reach the views before anything is read.
 */
package com.taldalin.bbc

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.taldalin.bbc.activity.ForgetPasswordActivity
import com.taldalin.bbc.activity.RegisterActivity
import com.taldalin.bbc.activity.WebActivity
import com.taldalin.bbc.utils.PrefsUtil3
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.activity_web.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_forget_password.btn_chongzhimima as resetButton
import kotlinx.android.synthetic.main.activity_forget_password.et_mima as resetPassword
import kotlinx.android.synthetic.main.activity_forget_password.et_shoujihao as resetPhone
import kotlinx.android.synthetic.main.activity_forget_password.et_yanzhengma as resetCode
import kotlinx.android.synthetic.main.activity_forget_password.ll_send_yanzhengma as resetSend
import kotlinx.android.synthetic.main.activity_forget_password.tv_daojishi as resetCountdown

class AccountTest : AppTest() {
    /**
     * Built on first use, so the reset test, which never touches it, builds no register screen.
     * JUnit makes a fresh test instance per test method, so no activity carries over between
     * tests.
     */
    private val register by lazy { Robolectric.buildActivity(RegisterActivity::class.java).setup().get() }

    /**
     * Moving the clock fires the computation-scheduler work that AppTest routed to it. Idling the
     * main looper then applies the resulting view updates, so the assertions that follow see the
     * new text.
     */
    private fun seconds(n: Long) {
        clock.advanceTimeBy(n, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Fills all five inputs before the single click, so one call tests whichever check fails
     * first.
     */
    private fun tryRegister(phone: String, code: String, password: String, invite: String, ticked: Boolean) {
        register.et_shoujihao.setText(phone)
        register.et_yanzhengma.setText(code)
        register.et_mima.setText(password)
        register.et_yaoqingma.setText(invite)
        register.cb_tongyi.isChecked = ticked
        register.btn_register.performClick()
        // Without this, back-to-back tryRegister calls would land inside the one-second click
        // window and later clicks would do nothing.
        nextSecond()
    }

    @Test
    fun registersWithTheSmsCodeThenTheAccountLogsIn() {
        val phone = "13900000001"
        register.et_shoujihao.setText(phone)
        register.ll_send_yanzhengma.performClick()
        // triggerActions runs whatever is already due on the test clock without advancing it. The
        // countdown can therefore start as soon as the code-request reply has been handled on the
        // main looper.
        waitFor("countdown") { clock.triggerActions(); register.tv_daojishi.visibility == View.VISIBLE }
        // Traced: 60s at start, 59s after one second, 1s after 59 seconds in total. At 60 seconds
        // the countdown hides and the send button returns.
        assertEquals("60s", register.tv_daojishi.text.toString())
        assertEquals(View.GONE, register.ll_send_yanzhengma.visibility)
        seconds(1)
        assertEquals("59s", register.tv_daojishi.text.toString())
        seconds(58)
        assertEquals("1s", register.tv_daojishi.text.toString())
        assertEquals(View.VISIBLE, register.tv_daojishi.visibility)
        seconds(1)
        assertEquals(View.GONE, register.tv_daojishi.visibility)
        assertEquals(View.VISIBLE, register.ll_send_yanzhengma.visibility)

        // server.code returns the code the server issued for this phone under the "regist"
        // purpose, so the registration carries a code the server accepts.
        tryRegister(phone, server.code("regist", phone), "abc12345", "AB12CD", true)
        // The screen finishing is the success signal; the toast and the stored lastAccount are
        // only checked after it.
        waitFor("registered") { register.isFinishing }
        assertEquals(register.getString(R.string.register_success), toast())
        assertEquals(phone, PrefsUtil3.getValue("lastAccount"))
        // Logs in through the API rather than the UI, so the test only passes if the server
        // accepts the password just registered.
        login(phone, "abc12345")
    }

    @Test
    fun registerChecksRunInOrderAndStopAtTheFirst() {
        val s = { id: Int -> register.getString(id) }
        // Nothing is typed yet, so the empty-phone check answers first.
        register.ll_send_yanzhengma.performClick()
        assertEquals(s(R.string.input_shoujihao), toast())
        nextSecond()
        // Ten digits: present but the wrong length, so the format message follows instead.
        register.et_shoujihao.setText("1380000000")
        register.ll_send_yanzhengma.performClick()
        assertEquals(s(R.string.input_zhengqueshoujihao), toast())
        nextSecond()
        // A refused code request shows the server's message and starts no countdown.
        register.et_shoujihao.setText("13800000000")
        register.ll_send_yanzhengma.performClick()
        waitFor("refusal") { toast() == "该手机号已注册" }
        assertEquals(View.GONE, register.tv_daojishi.visibility)

        val phone = "13900000002"
        // Each call makes one more field valid, so each expected toast names the next check in
        // order: phone, phone format, code, password, password format, invite code, agreement box.
        tryRegister("", "", "", "", false)
        assertEquals(s(R.string.input_shoujihao), toast())
        // Eleven digits that still fail the format check, because the number starts with 2.
        tryRegister("23900000002", "", "", "", false)
        assertEquals(s(R.string.input_zhengqueshoujihao), toast())
        tryRegister(phone, "", "", "", false)
        assertEquals(s(R.string.input_yanzhengma), toast())
        tryRegister(phone, "123456", "", "", false)
        assertEquals(s(R.string.input_mima), toast())
        // Letters only is refused by the password format check, while "abc12345" on the next line
        // passes it.
        tryRegister(phone, "123456", "abcdefgh", "", false)
        assertEquals(s(R.string.mima_type), toast())
        tryRegister(phone, "123456", "abc12345", "", false)
        assertEquals(s(R.string.input_yaoqingma), toast())
        // Everything valid but the box is unticked, so only the agreement check is left to fail.
        tryRegister(phone, "123456", "abc12345", "AB12CD", false)
        assertEquals(s(R.string.select_fuwuxieyiyinsizhengce), toast())
    }

    @Test
    fun resetsAForgottenPasswordAndTheNewOneWorks() {
        val phone = "13800000000"
        // Opened with the "type" extra set to "two", the same way the test supplies it.
        val screen = Robolectric.buildActivity(ForgetPasswordActivity::class.java, Intent().putExtra("type", "two")).setup().get()
        screen.resetPhone.setText(phone)
        screen.resetSend.performClick()
        waitFor("countdown") { clock.triggerActions(); screen.resetCountdown.visibility == View.VISIBLE }
        assertEquals("60s", screen.resetCountdown.text.toString())
        // Uses the code issued for the "password" purpose, which differs from the registration
        // purpose used above.
        screen.resetCode.setText(server.code("password", phone))
        screen.resetPassword.setText("newpass99")
        screen.resetButton.performClick()
        waitFor("reset") { screen.isFinishing }
        assertEquals(screen.getString(R.string.chongzhi_success), toast())
        assertEquals(phone, PrefsUtil3.getValue("lastAccount"))
        login(phone, "newpass99")
    }

    @Test
    fun agreementLinkOpensTheTitledPage() {
        // The link starts WebActivity, but Robolectric does not launch it. The test builds the
        // activity itself from the captured intent.
        register.yinsizhengce.performClick()
        val intent = nextStarted()!!
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals(web.getString(R.string.yinsizhengce), web.findViewById<TextView>(R.id.tv_header_title).text.toString())
        // The page must load exactly the URL passed in the WebActivity.URL extra.
        assertEquals(intent.getStringExtra(WebActivity.URL), shadowOf(web.p_webView).lastLoadedUrl)
        web.findViewById<View>(R.id.btn_header_back).performClick()
        assertTrue(web.isFinishing)
    }
}
