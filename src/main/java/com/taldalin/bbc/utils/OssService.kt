package com.taldalin.bbc.utils

import android.content.Context
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

/**
 * Uploads files to the Aliyun OSS bucket with the temporary (STS) credentials the server hands out.
 * Progress and the result reach the ProgressCallback as text, on the SDK's worker thread: "NN%"
 * while sending, UPLOAD_SUCCESS once the object is stored, and a text starting with
 * UPLOAD_FAILED when it is not.
 */
class OssService(
    private val context: Context,
    private val accessKeyId: String,
    private val accessKeySecret: String,
    private val securityToken: String,
    private val endpoint: String,
    private val bucketName: String
) {
    companion object {
        const val TAG = "OssService"
        const val UPLOAD_SUCCESS = "UploadSuccess"
        const val UPLOAD_FAILED = "UploadFailed"
    }

    fun interface ProgressCallback {
        fun onProgressCallback(s: String)
    }

    private var oss: OSS? = null

    /**
     * Read when the upload reports, so a callback set after beginupload still gets the result. Each
     * upload keeps the callback set after its own beginupload, so starting another one while it
     * runs doesn't take its result away.
     */
    @Volatile
    private var progressCallback: ProgressCallback? = null
    /**
     * The Upload of the latest beginupload. setProgressCallback changes only this one's callback.
     */
    private var latest = Upload()

    /**
     * Takes the callback that is current when it is made, so each upload reports to its own
     * listener.
     */
    private inner class Upload {
        @Volatile
        var callback: ProgressCallback? = progressCallback

        fun report(text: String) {
            callback?.onProgressCallback(text)
        }
    }

    fun setProgressCallback(callback: ProgressCallback?) {
        progressCallback = callback
        // Also reaches the running upload, so a callback set just after beginupload still hears
        // progress and the result.
        latest.callback = callback
    }

    fun initOSSClient() {
        val credentialProvider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
        val conf = ClientConfiguration().apply {
            // Timeouts are in milliseconds: 15 seconds to connect and 15 seconds of socket
            // silence.
            connectionTimeout = 15 * 1000
            socketTimeout = 15 * 1000
            maxConcurrentRequest = 5
            // A failed request is tried up to two more times before onFailure.
            maxErrorRetry = 2
        }
        // The application context keeps the client from holding on to an activity.
        oss = OSSClient(context.applicationContext, endpoint, credentialProvider, conf)
    }

    /**
     * Starts the asynchronous upload of the file at [path] under the object key [key].
     */
    @Suppress("UNUSED_PARAMETER")
    fun beginupload(context: Context, key: String, path: String?) {
        // This replaces latest before any check. An earlier upload keeps its own callback, and a
        // later setProgressCallback reaches this one.
        val upload = Upload().also { latest = it }
        val client = oss
        // Reported as a failure rather than thrown when initOSSClient has not run.
        if (client == null) {
            upload.report("$UPLOAD_FAILED: the OSS client is not initialised")
            return
        }
        if (path.isNullOrEmpty()) {
            upload.report("$UPLOAD_FAILED: no file to upload")
            return
        }
        val put = PutObjectRequest(bucketName, key, path)
        put.setProgressCallback(OSSProgressCallback { _, currentSize, totalSize ->
            if (totalSize > 0) {
                // The total is checked above so a zero size can't divide by zero. The percent is
                // truncated: 512 of 2048 bytes gives "25%", and 2047 of 2048 gives "99%".
                upload.report("${currentSize * 100 / totalSize}%")
            }
        })
        client.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                Log.d(TAG, "uploaded ${request.objectKey} ETag=${result.eTag}")
                upload.report(UPLOAD_SUCCESS)
            }

            override fun onFailure(
                request: PutObjectRequest,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // A service error wins. It carries the HTTP status, the OSS error code and the raw
                // message. A client error is a local or network failure.
                val reason = when {
                    serviceException != null ->
                        "${serviceException.statusCode} ${serviceException.errorCode} ${serviceException.rawMessage ?: serviceException.message}"
                    clientException != null -> clientException.message
                    else -> "unknown error"
                }
                Log.e(TAG, "upload of ${request.objectKey} failed: $reason")
                upload.report("$UPLOAD_FAILED: $reason")
            }
        })
    }
}
