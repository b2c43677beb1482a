/*
 * Base for the app's fragments: it inflates the subclass layout and, once the view exists, creates
 * a fresh CompositeDisposable before calling initData and initView. Throttled click subscriptions
 * from setOnceClick stay in that container until the next view is created or until onDestroy. A
 * single LoadingDialog on the host activity is created on first use and reused.
 */
package com.taldalin.bbc.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.taldalin.bbc.widget.LoadingDialog
import com.cytevex.pandatools.extensions.addTo
import io.reactivex.disposables.CompositeDisposable
import me.yokeyword.fragmentation.SupportFragment
import java.util.concurrent.TimeUnit

abstract class BaseFragment : SupportFragment() {
    var loadingDialog: LoadingDialog? = null

    var disposable: CompositeDisposable? = null

    protected abstract fun getLayoutId(): Int

    protected abstract fun initView()

    protected abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return  inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is created before initData and initView so setOnceClick can be used in either. Here
        // initData runs first. A recreated view releases what the old view's container held.
        disposable?.dispose()
        disposable = CompositeDisposable()
        initData()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.apply {
            // clear disposes each subscription still held; the field is then dropped, so a later
            // setOnceClick call throws.
            clear()
            disposable = null
        }
    }

    /**
     * Uses the same one-second throttleFirst as the activity helper, and disposable!! throws
     * outside the span from onViewCreated to onDestroy.
     */
    fun View.setOnceClick(listener: () -> Unit) {
        RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            listener()
        }.addTo(disposable!!)
    }

    @JvmName("setOnceClickOn")
    fun setOnceClick(view: View, listener: () -> Unit) = view.setOnceClick(listener)

    fun showLoading() {
        if (loadingDialog == null) {
            // _mActivity is the host activity supplied by SupportFragment.
            loadingDialog = LoadingDialog(_mActivity)
        }
        loadingDialog?.show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Returns null before the view is created or after it is destroyed; the found view is cast to
     * T without a check.
     */
    protected fun <T : View> findView(resId: Int): T? {
        return view?.findViewById(resId)
    }
}
