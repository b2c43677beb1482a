/*
 * Covers the login screen. A good login stores the account, opens MainActivity and saves user
 * info. A refused login shows the server's message and stores no token. Input checks stop at the
 * first failing one, and the agreement link opens WebActivity. tryLogin fills both fields, sets
 * the agreement box, clicks, then calls nextSecond, which the repeated clicks in one test rely on.
 */
package com.taldalin.bbc

import com.taldalin.bbc.activity.LoginActivity
import com.taldalin.bbc.activity.WebActivity
import com.taldalin.bbc.utils.PrefsUtil
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class LoginTest : AppTest() {
    /**
     * lazy builds the activity on first use, so each test works on a single screen.
     */
    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    private fun tryLogin(phone: String, password: String, ticked: Boolean) {
        activity.et_shoujihao.setText(phone)
        activity.et_mima.setText(password)
        activity.cb_tongyi.isChecked = ticked
        activity.btn_login.performClick()
        nextSecond()
    }

    @Test
    fun logsInStoresTheAccountAndOpensMain() {
        tryLogin("13800000000", "abc12345", true)
        waitFor("main screen") { nextStarted()?.component?.className == MainActivity::class.java.name }
        assertEquals("13800000000", PrefsUtil.getValue("loginAccount"))
        // User info arrives after login; inviteCode appearing in prefs shows it was saved.
        waitFor("user info") { PrefsUtil.getValue("inviteCode") == "AB12CD" }
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        tryLogin("13800000000", "wrong123", true)
        waitFor("refusal") { toast() != null }
        assertEquals("账号或密码错误", toast())
        // The default empty string comes back, so no token was stored.
        assertEquals("", PrefsUtil.getValue("token", ""))
    }

    @Test
    fun checksRunInOrderAndStopAtTheFirst() {
        val s = { id: Int -> activity.getString(id) }
        // Each attempt fixes only the earlier problems. The toasts therefore come in order: phone
        // missing, phone invalid, password missing, agreement not ticked.
        tryLogin("", "", false)
        assertEquals(s(R.string.input_shoujihao), toast())
        tryLogin("12345", "", false)
        assertEquals(s(R.string.input_zhengqueshoujihao), toast())
        tryLogin("13800000000", "", false)
        assertEquals(s(R.string.input_mima), toast())
        tryLogin("13800000000", "abc12345", false)
        assertEquals(s(R.string.select_fuwuxieyiyinsizhengce), toast())
    }

    @Test
    fun agreementLinkOpensTheWebPage() {
        activity.fuwuxieyi.performClick()
        assertEquals(WebActivity::class.java.name, nextStarted()?.component?.className)
    }
}
