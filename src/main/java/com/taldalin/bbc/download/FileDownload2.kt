package com.taldalin.bbc.download

import com.taldalin.bbc.net.RetrofitClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

object FileDownload2 {
    /**
     * Downloads url into dir/name on the io thread; the observer gets progress while the body is
     * written, then the file or the failure on the main thread.
     */
    fun downloadFile(url: String, dir: String, name: String, observer: FileDownLoadObserver<File>) {
        // !! throws if executeDownload returns null. The second observeOn(io) keeps saveFile off
        // the main thread. The file, or any error including an IOException from saveFile, reaches
        // observer on the main thread.
        RetrofitClient.getInstance().api.executeDownload(url)!!
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { body -> observer.saveFile(body, dir, name) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }
}
