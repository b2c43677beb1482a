/*
 * Base for the app's activities: onCreate applies the stored language, sets the subclass layout,
 * fixes portrait orientation and styles the status bar, then calls initView and initData. A
 * CompositeDisposable lives from onCreate to onDestroy and holds the throttled click subscriptions
 * made by setOnceClick, so those helpers work only between those two calls. A single LoadingDialog
 * is created on first use and reused.
 */
package com.taldalin.bbc.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import com.jaeger.library.StatusBarUtil
import com.jakewharton.rxbinding2.view.RxView
import com.taldalin.bbc.AppManager
import com.taldalin.bbc.R
import com.taldalin.bbc.utils.PrefsUtil3
import com.taldalin.bbc.widget.HeaderView
import com.taldalin.bbc.widget.LoadingDialog
import com.cytevex.pandatools.extensions.addTo
import io.reactivex.disposables.CompositeDisposable
import me.yokeyword.fragmentation.SupportActivity
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class BaseActivity : SupportActivity() {
    var loadingDialog: LoadingDialog? = null

    /**
     * Holds every setOnceClick subscription; it is null before onCreate and after onDestroy.
     */
    var disposable: CompositeDisposable? = null

    /**
     * Starts at construction time, so a call to isFastDoubleClick within the first second after
     * creation also counts as a fast repeat.
     */
    private var lastClickTime = System.currentTimeMillis()

    protected abstract fun getLayoutId(): Int

    protected abstract fun initView()
    protected abstract fun initData()

    /**
     * Order matters here: the saved language is applied before the layout is inflated, the layout
     * is set before initView so its views can be found, and the disposable exists before initView
     * because setOnceClick needs it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeAppLanguage()
        setContentView(getLayoutId())
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        disposable = CompositeDisposable()
        setStatusBar()
        initView()
        initData()

        AppManager.addActivity(this)
    }

    /**
     * Open so subclasses can replace the styling; the default makes the status bar translucent
     * with alpha 0 over the content and asks StatusBarUtil for light mode.
     */
    open fun setStatusBar() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * Looked up on every access, so it is null whenever the current layout has no view with that
     * id.
     */
    val headerView: HeaderView? get() = findViewById(R.id.layout_header)
    /**
     * Runs when setContentView installs the layout, so the header's back button is wired to
     * onBackPressedSupport before initView runs.
     */
    override fun onContentChanged() {
        headerView?.setOnBackPressListener { onBackPressedSupport() }
    }

    fun changeAppLanguage() {
        // Any value other than "en" or "zh", including the default "sys", falls back to the device
        // default locale.
        val sta = PrefsUtil3.getValue("currentLanguage", "sys").toString()
        val resources = this.resources
        val dm = resources.displayMetrics
        val config = resources.configuration
        val locale = when (sta) {
            "en" -> Locale.ENGLISH
            "zh" -> Locale.SIMPLIFIED_CHINESE
            else -> Locale.getDefault()
        }
        config.locale = locale
        // Writes into the activity's resources configuration, so strings loaded afterwards,
        // including the layout inflated next in onCreate, use this locale.
        resources.updateConfiguration(config, dm)
    }


    override fun onDestroy() {
        super.onDestroy()
        // apply keeps the captured container, so it is still disposed even though the field is set
        // to null inside the block.
        disposable?.apply {
            dispose()
            disposable = null
        }
    }

    override fun onStart() {
        super.onStart()
        Log.e("activity------------", localClassName)
    }

    /**
     * throttleFirst passes the first click in each one-second window and drops the rest: clicks at
     * 0, 400 and 1200 ms run the listener at 0 and 1200 ms. disposable!! throws if this is called
     * before onCreate or after onDestroy.
     */
    fun View.setOnceClick(listener: () -> Unit) {
        RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            listener()
        }.addTo(disposable!!)
    }

    /**
     * The member extension above compiles to the same JVM signature, so this distinct name lets
     * both exist and gives Java callers a plain method.
     */
    @JvmName("setOnceClickOn")
    fun setOnceClick(view: View, listener: () -> Unit) = view.setOnceClick(listener)

    fun showLoading() {
        // Created once on first use and reused for later calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog?.show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    // True when called again within one second of the last accepted click
    private fun isFastDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeD = (time - lastClickTime)
        if (0 <= timeD && 1000 >= timeD) {
            return true
        }
        lastClickTime = time
        return false
    }
}
