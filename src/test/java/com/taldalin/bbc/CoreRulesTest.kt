/*
 * Checks app rules that need no screen flow. It covers phone, password and email validation and
 * phone masking in StringUtils, and how the Retrofit converter turns responses into data or
 * NetErrorException. It also checks which stored keys survive PrefsUtil.clearAll, the one-second
 * click guard on the login screen, and HeaderView's background attribute. Every test builds on
 * AppTest's helpers, such as nextStarted and clock.
 */
package com.taldalin.bbc

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.alibaba.fastjson.JSONObject
import com.taldalin.bbc.activity.LoginActivity
import com.taldalin.bbc.net.APIService
import com.taldalin.bbc.net.HandlerErrorGsonConverterFactory
import com.taldalin.bbc.net.NetErrorException
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.toRequestBody
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.utils.PrefsUtil3
import com.taldalin.bbc.utils.StringUtils
import com.taldalin.bbc.widget.HeaderView
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

class CoreRulesTest : AppTest() {

    @Test
    fun stringChecks() {
        // Accepted numbers have 11 digits starting with 1. The rejected samples are empty input, a
        // 12 prefix, 10 digits, 12 digits and a letter, so both the length and the second digit
        // matter.
        listOf("13800000000", "19912345678").forEach { assertTrue(it, StringUtils.checkPhoneNum(it)) }
        listOf("", "12800000000", "1380000000", "138000000001", "1380000000a").forEach { assertFalse(it, StringUtils.checkPhoneNum(it)) }
        // The rule is the one the hint tells the user.
        assertEquals("密码为8-16位字母和数字组合", RuntimeEnvironment.getApplication().getString(R.string.mima_type))
        // Passwords must be 8 to 16 characters with both letters and digits. The 8- and
        // 16-character samples pass. Seven characters, seventeen characters, letters only, digits
        // only and an embedded space all fail.
        listOf("abc12345", "A1f7C8v4E5h8X5n1").forEach { assertTrue(it, StringUtils.checkRegisterPassword(it)) }
        listOf("abc1234", "abcdefgh", "12345678", "A1f7C8v4E5h8X5n1i", "abc 12345").forEach {
            assertFalse(it, StringUtils.checkRegisterPassword(it))
        }
        assertTrue(StringUtils.checkEmail("li.ming@mail.example.com"))
        // An address needs a local part, an @, a dotted domain and no spaces; the dotless,
        // dotted-but-no-@, missing-local-part and spaced samples all fail.
        listOf("li.ming", "li@ming", "@example.com", "li ming@example.com").forEach { assertFalse(it, StringUtils.checkEmail(it)) }
        // Masking keeps the first three and the last four digits: 13812345678 becomes 138****5678.
        assertEquals("138****5678", StringUtils.hideMobile("13812345678"))
    }

    @Test
    fun converterUnwrapsTheServersCodeAndMessage() {
        // Uses the client the app builds for itself, so the converter checked here is the one the
        // app's own calls go through.
        val api = RetrofitClient.getInstance().api
        val body = { pw: String -> JSONObject().apply { put("loginAccount", "13800000000"); put("password", pw) }.toRequestBody() }
        val ok = api.loginByMobile(body("abc12345")).blockingFirst()
        assertEquals(200, ok.code)
        assertTrue(ok.data.get("token").asString.isNotEmpty())
        // A refused login arrives as an error, not a value. test() collects it, and single()
        // demands exactly one error, which carries the message and code from the response.
        val refused = api.loginByMobile(body("wrong123")).test().errors().single() as NetErrorException
        assertEquals("账号或密码错误", refused.message)
        assertEquals(500, refused.code)

        // Answers that are not the envelope come out as code 0.
        for (text in listOf("<html>bad gateway</html>", "{\"msg\":\"no code\"}")) {
            // The interceptor answers every call itself with HTTP 200 and the given body, so only
            // the converter can turn these bodies into failures.
            val client = OkHttpClient.Builder().addInterceptor {
                okhttp3.Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(text.toResponseBody()).build()
            }.build()
            // Built from the converter and call adapter alone, without RetrofitClient, so the
            // outcome depends only on HandlerErrorGsonConverterFactory.
            val local = Retrofit.Builder().baseUrl("http://local.test/").client(client)
                .addConverterFactory(HandlerErrorGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(APIService::class.java)
            // Both the HTML page and the JSON without a code field must fail as NetErrorException
            // with code 0; the body text is the assertion message, naming which one broke.
            assertEquals(text, 0, (local.getUserInfo().test().errors().single() as NetErrorException).code)
        }
    }

    @Test
    fun prefsKeepTheFormsTheAppWritesAndReads() {
        // User fields arrive as nullable text; null is stored as "".
        PrefsUtil.setValue("headerUrl", null as String?)
        // The key exists after null is stored, and the default x is not returned, because the
        // stored value is the empty string.
        assertTrue(PrefsUtil.has("headerUrl"))
        assertEquals("", PrefsUtil.getValue("headerUrl", "x"))
        // idAuthStatus is written as text, then replaced by the Boolean the settings screen reads.
        PrefsUtil.setValue("idAuthStatus", "1")
        PrefsUtil.setValue("idAuthStatus", true)
        // The read returns true, so the later Boolean write wins over the earlier text value under
        // the same key.
        assertTrue(PrefsUtil.getValue("idAuthStatus", false))
        // Logging out wipes the account file but keeps the last phone number and the first-launch flag.
        PrefsUtil3.setValue("lastAccount", "13800000000")
        PrefsUtil3.setValue("isFirst", false)
        // clearAll acts on PrefsUtil only. PrefsUtil3's values are read back with defaults that
        // differ from what was stored, so passing proves they survived.
        PrefsUtil.clearAll()
        assertFalse(PrefsUtil.has("headerUrl"))
        assertEquals("13800000000", PrefsUtil3.getValue("lastAccount"))
        assertFalse(PrefsUtil3.getValue("isFirst", true))
    }

    @Test
    fun onceClickDropsClicksInsideTheSecond() {
        // setup() takes the activity through to resumed, so its views and click listeners are in
        // place.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.liji_register.performClick()
        activity.liji_register.performClick()
        // Two quick clicks start one screen: the first is queued and the second dropped.
        assertNotNull(nextStarted())
        assertNull(nextStarted())
        // At 999 ms the guard still drops the click. One more millisecond reaches 1000 and the
        // click goes through, so the window is a full second on the test clock.
        clock.advanceTimeBy(999, TimeUnit.MILLISECONDS)
        activity.liji_register.performClick()
        assertNull(nextStarted())
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS)
        activity.liji_register.performClick()
        assertNotNull(nextStarted())
    }

    @Test
    fun headerViewTakesABackgroundFromItsLayout() {
        // The attribute set is built the way a layout passes it. The test checks that the
        // two-argument constructor keeps the XML background, which must resolve to Color.WHITE.
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "@color/color_white").build()
        val header = HeaderView(RuntimeEnvironment.getApplication(), attrs)
        assertEquals(Color.WHITE, (header.background as ColorDrawable).color)
    }
}
