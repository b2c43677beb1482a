/*
 * Uploads a small file through OssService to a local OssServer, started on port 443 before each
 * test and stopped after it. upload builds the service from the server's credentials with a given
 * secret. It calls initOSSClient before beginupload and waits until the progress callback reports
 * success or failure. A correct secret stores the exact bytes under the key; a wrong one fails
 * with a signature error and stores nothing.
 */
package com.taldalin.bbc

import com.taldalin.bbc.utils.OssService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import standin.OssServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class OssUploadTest : AppTest() {
    private lateinit var oss: OssServer

    @Before
    fun startOss() { oss = OssServer.start(443) }

    @After
    fun stopOss() = oss.stop()

    /** Uploads a small file under a fresh key; returns the key and every text the callback got. */
    private fun upload(secret: String): Pair<String, List<String>> {
        val app = RuntimeEnvironment.getApplication()
        val c = OssServer.credentials()
        // 3000 bytes counting up and wrapping at 256, so the byte comparison below catches
        // truncation or reordering.
        val file = File(app.cacheDir, "proof.jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        // nanoTime gives each upload a new key, so an object stored by another run cannot satisfy
        // the checks.
        val key = "bbc/test/${System.nanoTime()}.jpg"
        // The callback may run off the test thread, so the list tolerates concurrent adds while
        // waitFor reads it.
        val texts = CopyOnWriteArrayList<String>()
        val service = OssService(app, c.accessKeyId, secret, c.securityToken, "https://oss-cn-beijing.aliyuncs.com", "example-bucket")
        service.initOSSClient()
        service.setProgressCallback { texts.add(it) }
        service.beginupload(app, key, file.path)
        waitFor("upload result") { texts.any { it == OssService.UPLOAD_SUCCESS || it.startsWith(OssService.UPLOAD_FAILED) } }
        return key to texts
    }

    @Test
    fun uploadLandsInTheBucket() {
        val (key, texts) = upload(OssServer.credentials().accessKeySecret)
        // The last text is the success marker, and 100% appears among the progress texts before
        // it.
        assertEquals("UploadSuccess", texts.last())
        assertTrue(texts.toString(), "100%" in texts)
        assertArrayEquals(ByteArray(3000) { it.toByte() }, OssServer.OBJECTS[key])
    }

    @Test
    fun wrongCredentialsAreRefusedThroughTheCallback() {
        val (key, texts) = upload("not-the-secret")
        // The failure text carries the server's SignatureDoesNotMatch, and nothing is stored under
        // the key.
        assertTrue(texts.last(), texts.last().startsWith("UploadFailed") && "SignatureDoesNotMatch" in texts.last())
        assertFalse(OssServer.OBJECTS.containsKey(key))
    }
}
