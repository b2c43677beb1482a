/*
 * Maps the Rx observer callbacks to download callbacks: an emitted item is the success, an error
 * the failure, and onComplete does nothing. saveFile does the blocking copy on whatever thread
 * calls it and posts each change of whole percent to the main thread through onProgress.
 */
package com.taldalin.bbc.download

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DefaultObserver
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Receives the downloaded file (onDownLoadSuccess), the failure (onDownLoadFail) and the progress
 * in percent together with the total size in bytes (onProgress, on the main thread).
 */
abstract class FileDownLoadObserver<T> : DefaultObserver<T>() {

    override fun onNext(t: T) {
        onDownLoadSuccess(t)
    }

    override fun onError(e: Throwable) {
        onDownLoadFail(e)
    }

    override fun onComplete() {
    }

    abstract fun onDownLoadSuccess(t: T)

    abstract fun onDownLoadFail(e: Throwable)

    abstract fun onProgress(progress: Int, total: Long)

    /**
     * Writes the body to destFileDir/destFileName, replacing an older file; a failed write removes
     * the partial file and throws.
     */
    @Throws(IOException::class)
    fun saveFile(responseBody: ResponseBody, destFileDir: String, destFileName: String): File {
        val dir = File(destFileDir)
        // An existing directory is used as is; only a failed mkdirs stops the save.
        if (!dir.exists() && !dir.mkdirs()) {
            throw IOException("cannot create $destFileDir")
        }
        val file = File(dir, destFileName)
        val total = responseBody.contentLength()
        var sum = 0L
        // Starting below 0 makes the first computed percent, even 0, get posted.
        var lastProgress = -1
        try {
            responseBody.byteStream().use { input ->
                FileOutputStream(file).use { output ->
                    val buf = ByteArray(8192)
                    while (true) {
                        val len = input.read(buf)
                        if (len == -1) break
                        output.write(buf, 0, len)
                        sum += len
                        // A length of -1 means unknown, and then no progress is posted. Otherwise
                        // a post happens only when the whole percent changes: 4096 of 10000 bytes
                        // gives 40, and further bytes within 40% post nothing.
                        if (total > 0) {
                            val progress = (sum * 100 / total).toInt()
                            if (progress != lastProgress) {
                                lastProgress = progress
                                AndroidSchedulers.mainThread().scheduleDirect { onProgress(progress, total) }
                            }
                        }
                    }
                    output.flush()
                }
            }
        } catch (e: IOException) {
            // Only an IOException removes the partial file before it is rethrown.
            file.delete()
            throw e
        }
        return file
    }
}
