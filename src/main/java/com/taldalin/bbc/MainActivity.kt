/*
 * Hosts the main screen: a bottom navigation bar that switches among four fragments kept in a
 * fixed array indexed by the companion constants. initData registers with EventBus, wires up the
 * bar, and either creates the fragments or recovers them after recreation. initView then asks for
 * storage permission and checks the server for a newer version. changePage remembers which
 * fragment is showing so the next switch can hide it, and leaving by back press takes a second
 * press within two seconds.
 */
package com.taldalin.bbc

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.dialog.UpdataDialog
import com.taldalin.bbc.download.Constant
import com.taldalin.bbc.fragment.main.Asset
import com.taldalin.bbc.fragment.main.ChishanYizhan
import com.taldalin.bbc.fragment.main.Home
import com.taldalin.bbc.fragment.main.Profit
import com.taldalin.bbc.fragment.main.ProfitActivity
import com.taldalin.bbc.manager.LoginManager
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.utils.UIUtils
import com.taldalin.bbc.utils.VersionUtils
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toActivity
import com.cytevex.pandatools.extensions.toast
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.math.BigDecimal

import me.yokeyword.fragmentation.SupportFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    /**
     * Indexed by HOME, PROFIT, CHAT_ROOM and ASSET, and filled in initData before any tab switch
     * reads it.
     */
    private val fragments = arrayOfNulls<SupportFragment>(4)
    private var currentFragment: SupportFragment? = null
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Because it starts at
     * 0, the first press always shows the hint.
     */
    var exitTime = 0L
    /**
     * 当前选中的标签位置
     */
    private var currentPositionId = R.id.tab_home

    companion object {
        const val HOME = 0
        const val PROFIT = 1
        const val CHAT_ROOM = 2
        const val ASSET = 3
        val instance = this
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        val navigationView = findViewById<BottomNavigationView>(R.id.bottombar)
        // Returning true lets the bar mark the tapped item as selected, while false keeps the old
        // item marked. Tapping the tab that is already selected skips the switch but still returns
        // true.
        navigationView.setOnNavigationItemSelectedListener {
            if (currentPositionId != it.itemId) {
                when (it.itemId) {
                    R.id.tab_home -> {
                        currentPositionId = it.itemId
                        changePage(HOME)
                    }
                    R.id.tab_profit -> {
                        // The profit tab opens a separate activity instead of swapping fragments,
                        // so currentPositionId and the visible page stay unchanged.
                        toActivity(this, ProfitActivity::class.java)
                        return@setOnNavigationItemSelectedListener false
                    }
                    R.id.tab_asset -> {
                        // If the login check fails, the tab is not selected and the current page
                        // stays as it is.
                        if (!LoginManager.checkLogin(this, true)) {
                            return@setOnNavigationItemSelectedListener false
                        }
                        currentPositionId = it.itemId
                        changePage(ASSET)
                    }
                    R.id.tab_chart_room -> {
                        currentPositionId = it.itemId
                        changePage(CHAT_ROOM)
                    }
                }
            }
            return@setOnNavigationItemSelectedListener true
        }
        // After recreation the fragment manager already holds the restored fragments, so they are
        // looked up instead of being added a second time. Only on a fresh start are all four
        // created and loaded with HOME shown.
        if (findFragment(Home::class.java) == null) {
            fragments[HOME] = Home()
            fragments[PROFIT] = Profit()
            fragments[CHAT_ROOM] = ChishanYizhan()
            fragments[ASSET] = Asset()
            loadMultipleRootFragment(R.id.content_frame, HOME, fragments[HOME], fragments[PROFIT], fragments[CHAT_ROOM]
                    , fragments[ASSET])
        } else {
            fragments[HOME] = findFragment(Home::class.java)
            fragments[PROFIT] = findFragment(Profit::class.java)
            fragments[CHAT_ROOM] = findFragment(ChishanYizhan::class.java)
            fragments[ASSET] = findFragment(Asset::class.java)
        }
    }

    override fun initView() {
        RxPermissions(this)
                .request(WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Observer<Boolean> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onNext(t: Boolean) {
                        // A denied storage permission only shows a hint, and nothing else happens
                        // here.
                        if (!t) toast(this@MainActivity, getString(R.string.grant_the_appropriate_permissions))
                    }
                })
        isUpdata()
    }

    /** 显示选中的页面并隐藏当前页面 */
    private fun changePage(currentPosition: Int) {
        // Shows the target and hides the previous fragment. currentFragment must be updated
        // afterwards so that the next call hides the right page.
        showHideFragment(fragments[currentPosition], currentFragment)
        currentFragment = fragments[currentPosition]
    }

    private fun isUpdata() {
        RetrofitClient.getInstance().api
                .isUpdata()
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    it?.let { info ->
                        info.data.bgVersion?.let { bgver ->
                            if (BigDecimal(bgver.versionNo).compareTo(BigDecimal(VersionUtils.getVersion(this))) > 0) {
                                val updata = UpdataDialog(this)
                                updata.setUrl(bgver.apkUrl)
                                updata.setCancelable(false)
                                // Together with setCancelable(false), this stops the dialog from
                                // being dismissed by back presses or outside taps.
                                updata.setCanceledOnTouchOutside(false)
                                updata.setTitle("${bgver.updateTitle}")
                                updata.show()
                                // Called after show, with true only when status equals 1.
                                updata.setBack(bgver.status == 1)
                            } else {
                                // When no newer version exists, a previously downloaded bbc.apk in
                                // the download folder is removed.
                                deleteApk()
                            }
                        }
                    }
                }, {
                    toast(this, getString(R.string.check_update_failed))
                })
                .addTo(disposable ?: throw NullPointerException())
    }

    /**
     * 安装完成后删除包
     * */
    private fun deleteApk() {
        val file = File(Constant.APP_ROOT_PATH + "/download/", "bbc.apk")
        if (file.exists()) {
            file.delete()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: String) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressedSupport() {
        val currentTimeMillis = System.currentTimeMillis()
        // For example, a press at t=10000 shows the hint and stores that time. A press at 11500
        // comes 1500 ms later, so it falls through to super and leaves. A press at 12500 instead
        // shows the hint again.
        if (currentTimeMillis - exitTime > 2000) {
            UIUtils.showToast(getString(R.string.exit_remind))
            exitTime = currentTimeMillis
            return
        }
        super.onBackPressedSupport()
    }
}
