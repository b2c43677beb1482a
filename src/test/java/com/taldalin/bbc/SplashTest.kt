/*
 * Robolectric test of the splash screen: after its two-second timer it opens the guide screen on
 * the first launch, the login screen on later launches without a token, and the main screen once a
 * token is stored.
 */
package com.taldalin.bbc

import android.content.Intent
import com.taldalin.bbc.activity.ForgetPasswordActivity
import com.taldalin.bbc.activity.LoginActivity
import com.taldalin.bbc.activity.SplashActivity
import com.taldalin.bbc.utils.PrefsUtil
import kotlinx.android.synthetic.main.activity_forget_password.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.util.concurrent.TimeUnit

class SplashTest : AppTest() {

    /** Shows the splash screen, runs its two-second timer and returns the screen it opens. */
    private fun launch(): Intent? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // At 1900 ms nothing has started; the remaining 100 ms reach the two seconds at which the
        // splash finishes and opens the next screen.
        clock.advanceTimeBy(1900, TimeUnit.MILLISECONDS)
        assertNull(nextStarted())
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS)
        assertTrue(splash.isFinishing)
        return nextStarted()
    }

    @Test
    fun firstLaunchOpensTheGuideThenTheTokenDecides() {
        val first = launch()!!
        assertEquals(ForgetPasswordActivity::class.java.name, first.component?.className)
        // The guide is ForgetPasswordActivity opened with type "one".
        assertEquals("one", first.getStringExtra("type"))
        // From that first screen, "去登录" leads on to the login screen.
        Robolectric.buildActivity(ForgetPasswordActivity::class.java, first).setup().get().qudenglu.performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)

        // The second launch skips the guide, so that choice survives between launches.
        assertEquals(LoginActivity::class.java.name, launch()?.component?.className)
        PrefsUtil.setValue("token", "t0k3n")
        assertEquals(MainActivity::class.java.name, launch()?.component?.className)
    }
}
