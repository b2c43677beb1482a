/*
 * Covers MainActivity's own behaviour: switching tabs on the bottom bar, double back press to
 * exit, and the update offer with its download and install. tab clicks a bar item and drains the
 * main looper. shows checks that the fragment tagged with a class name is not hidden. The update
 * tests depend on the update data the server returns, which reseed changes before start.
 */
package com.taldalin.bbc

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.taldalin.bbc.activity.LoginActivity
import com.taldalin.bbc.dialog.UpdataDialog
import com.taldalin.bbc.download.Constant
import com.taldalin.bbc.fragment.main.*
import com.taldalin.bbc.view.progressButton.impl.LinearProgressButton
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.Server
import java.io.File

class MainScreenTest : AppTest() {
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.tab(id: Int) {
        bottombar.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The !! fails the test if no fragment was added under that tag.
     */
    private fun MainActivity.shows(c: Class<*>) = !supportFragmentManager.findFragmentByTag(c.name)!!.isHidden

    @Test
    fun tabsSwitchPagesProfitOpensItsScreenAssetNeedsLogin() {
        val main = start()
        assertTrue(main.shows(Home::class.java))
        main.tab(R.id.tab_chart_room)
        assertTrue(main.shows(ChishanYizhan::class.java))
        assertFalse(main.shows(Home::class.java))
        // Profit opens its own activity and leaves tab_chart_room selected.
        main.tab(R.id.tab_profit)
        assertEquals(ProfitActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals(R.id.tab_chart_room, main.bottombar.selectedItemId)
        // Without login, the asset tab opens LoginActivity and keeps the previous tab and page.
        main.tab(R.id.tab_asset)
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals(R.id.tab_chart_room, main.bottombar.selectedItemId)
        assertTrue(main.shows(ChishanYizhan::class.java))

        login()
        // After login, the same tab selects and shows Asset.
        main.tab(R.id.tab_asset)
        assertEquals(R.id.tab_asset, main.bottombar.selectedItemId)
        assertTrue(main.shows(Asset::class.java))
        assertFalse(main.shows(ChishanYizhan::class.java))
        main.tab(R.id.tab_home)
        assertTrue(main.shows(Home::class.java))
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val main = start()
        main.onBackPressed()
        assertEquals(main.getString(R.string.exit_remind), toast())
        assertFalse(main.isFinishing)
        // Moving exitTime back 2100 ms makes the first press stale. The next press only warns
        // again, and the third, within two seconds of it, finishes.
        main.exitTime -= 2100 // the first press was more than two seconds ago
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun newerVersionOffersDownloadWithProgressThenInstall() {
        val main = start()
        waitFor("update dialog") { ShadowDialog.getLatestDialog() is UpdataDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1. 修复已知问题\n2. 优化使用体验", dialog.findViewById<TextView>(R.id.update_title).text.toString())
        // The close icon is visible for this unforced update; the forced case below hides it.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_back).visibility)
        val button = dialog.findViewById<LinearProgressButton>(R.id.lp_down)
        assertEquals(main.getString(R.string.download), button.text.toString())

        // With the server stopped, the download fails, a toast reports it and the button offers a
        // retry; the server is then started again on port 8089.
        server.stop() // a failed download offers a new try
        button.performClick()
        waitFor("failure") { button.text.toString() == main.getString(R.string.download_again) }
        assertEquals(main.getString(R.string.download_error), toast())
        server = Server.start(8089)
        button.performClick()
        waitFor("download") { button.text.toString() == main.getString(R.string.install_the) }
        // Completion shows the install label at progress 100, and the file on disk holds more than
        // 60000 bytes.
        assertEquals(100, button.getProgress())
        val apk = File(Constant.APP_ROOT_PATH + "/download/", "bbc.apk")
        assertTrue(apk.length() > 60_000)

        // Install sends a VIEW intent with the package MIME type and a bbc.fileProvider content
        // URI, and grants read permission on that URI.
        button.performClick()
        val install = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("bbc.fileProvider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun forcedUpdateHidesCloseAndOlderVersionRemovesTheDownloadedPackage() {
        // Update status 1 makes the update forced, so the close icon is INVISIBLE.
        reseed { it.getAsJsonObject("update").addProperty("status", 1) }
        start()
        waitFor("update dialog") { ShadowDialog.getLatestDialog() is UpdataDialog }
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_back).visibility)

        ShadowDialog.reset()
        // Version 0.9 counts as older. No dialog appears, and a package left on disk from before
        // is deleted.
        reseed { it.getAsJsonObject("update").addProperty("versionNo", "0.9") }
        val apk = File(Constant.APP_ROOT_PATH + "/download/", "bbc.apk")
        apk.parentFile!!.mkdirs()
        apk.writeText("old package")
        start()
        waitFor("package removed") { !apk.exists() }
        assertNull(ShadowDialog.getLatestDialog())
    }
}
