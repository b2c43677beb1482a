package com.taldalin.bbc.net

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxScheduler {

    /**
     * The request runs on the io scheduler and its results are delivered on the main thread.
     */
    @JvmStatic
    fun <T> Obs_io_main(): ObservableTransformer<T, T> {
        // Use with compose on each request. The work then leaves the main thread, and the
        // subscribers may touch views.
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
