package com.taldalin.bbc

import android.content.Intent
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.toRequestBody
import com.taldalin.bbc.utils.PrefsUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Server
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Shared plumbing: a fresh backend stand-in per test on the port that baseUrl names, RxJava's
 * computation scheduler on a test clock (timers, countdowns and the one-second click window), and
 * waiting on the main looper for the app's network answers.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: Server
    val clock = TestScheduler()

    @Before
    fun startStandIn() {
        // The handler is set before any activity is built, so every timer the app makes runs on
        // the test clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // The cached client is dropped so each test builds one against the server started next.
        RetrofitClient.instance = null
        server = Server.start(8089)
    }

    @After
    fun stopStandIn() {
        server.stop()
        // The handler is cleared after each test so the clock does not leak into the next one.
        RxJavaPlugins.reset()
    }

    /** Lets the main looper run until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        // The limit is wall-clock time, because network answers arrive on real threads that the
        // test clock does not drive.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // A short sleep gives background threads time to post their answers before the looper
            // idles again.
            Thread.sleep(20)
        }
    }

    /** Restarts the backend stand-in on the seed changed by [edit] (it reads the file that standin.seed names). */
    fun reseed(edit: (JsonObject) -> Unit) {
        // The path is relative to the working directory the tests run in.
        val seed = JsonParser.parseString(File("stubs/server/standin/seed.json").readText()).asJsonObject
        edit(seed)
        val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        server.stop()
        // The property is set only while starting and is cleared in finally, so later starts use
        // the default seed even if this start throws.
        System.setProperty("standin.seed", file.path)
        try { server = Server.start(8089) } finally { System.clearProperty("standin.seed") }
    }

    /** Moves the test clock past the one-second click window, so the next click counts. */
    fun nextSecond() = clock.advanceTimeBy(1, TimeUnit.SECONDS)

    /** Logs in through the app's API and stores the token as the login screen does. */
    fun login(phone: String = "13800000000", password: String = "abc12345") {
        val body = JSONObject().apply { put("loginAccount", phone); put("password", password) }
        val data = RetrofitClient.getInstance().api.loginByMobile(body.toRequestBody()).blockingFirst().data
        // The token is stored and the cached client dropped, so the next getInstance builds a new
        // client after the token change.
        PrefsUtil.setValue("token", data.get("token").asString)
        RetrofitClient.instance = null
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}
