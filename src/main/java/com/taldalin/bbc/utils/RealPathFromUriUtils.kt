package com.taldalin.bbc.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

import java.io.File
import java.io.FileOutputStream

/**
 * Turns what the picture picker returns into a readable local file path for the OSS upload.
 */
object RealPathFromUriUtils {

    /**
     * True for a plain file-system path whose last segment has an extension, e.g.
     * "/storage/emulated/0/DCIM/a.jpg". Anything with a scheme ("content://…", "file://…") is
     * false, so callers resolve it with getRealPathFromUri first.
     */
    fun isFilePathWithExtension(path: String?): Boolean {
        // A scheme means a Uri string, not a path, even if it ends in ".jpg".
        if (path.isNullOrEmpty() || path.contains("://")) {
            return false
        }
        val name = path.substringAfterLast('/')
        val dot = name.lastIndexOf('.')
        // dot > 0 rejects hidden names like ".nomedia", and the upper bound rejects a trailing
        // dot: "a.jpg" is true, "a." is false.
        return dot > 0 && dot < name.length - 1
    }

    /**
     * Path of a readable file holding the Uri's content: the path itself for file Uris, the
     * MediaStore _data path when it can be read, otherwise a copy of the stream in the cache
     * directory (keeping the extension). Returns "" when the content cannot be read.
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String {
        return when (uri.scheme) {
            // A Uri without a scheme is taken as a bare path.
            null, ContentResolver.SCHEME_FILE -> uri.path ?: ""
            ContentResolver.SCHEME_CONTENT -> {
                val dataPath = queryDataColumn(context, uri)
                // _data can name a file the app may not open under scoped storage, so it is used
                // only when it is readable.
                if (dataPath != null && File(dataPath).canRead()) {
                    dataPath
                } else {
                    copyToCache(context, uri) ?: ""
                }
            }
            else -> ""
        }
    }

    private fun queryDataColumn(context: Context, uri: Uri): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { cursor ->
                    val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                }
        } catch (e: Exception) {
            // Document providers and scoped storage may refuse the _data column.
            null
        }
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        // The timestamp keeps one pick from overwriting another. Nothing here deletes these copies
        // later.
        val file = File(context.cacheDir, "picked_" + System.currentTimeMillis() + extensionOf(context, uri))
        return try {
            // A null stream returns null before any file is created.
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { inp -> FileOutputStream(file).use { out -> inp.copyTo(out) } }
            file.absolutePath
        } catch (e: Exception) {
            // Removes a partly written copy so no truncated file is left behind.
            file.delete()
            null
        }
    }

    // ".jpg" style extension from the display name, else from the MIME type, else "".
    private fun extensionOf(context: Context, uri: Uri): String {
        val name = try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                }
        } catch (e: Exception) {
            null
        }
        val fromName = name?.substringAfterLast('.', "")
        // Only letters and digits are accepted, so a name without a dot, or one with odd
        // characters, falls back to the MIME type. "a.tar.gz" gives ".gz".
        if (!fromName.isNullOrEmpty() && fromName.all { it.isLetterOrDigit() }) {
            return ".$fromName"
        }
        val type = try {
            context.contentResolver.getType(uri)
        } catch (e: Exception) {
            null
        }
        val fromType = type?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        return if (fromType.isNullOrEmpty()) "" else ".$fromType"
    }
}
