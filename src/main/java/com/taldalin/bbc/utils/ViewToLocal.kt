/*
 * Renders a view into a bitmap and saves bitmaps as JPEG files in a Pictures folder on external
 * storage, then asks the media scanner to index each saved file. viewToBitmap needs a view that
 * has already been measured. savePicture writes the file first and calls updatePhotoMedia only
 * after that write succeeds.
 */
package com.taldalin.bbc.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.view.View

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ViewToLocal {

    /**
     * view 转bitmap
     */
    fun viewToBitmap(v: View): Bitmap {

        // A view that has not been measured has zero size, and createBitmap rejects a zero width
        // or height.
        val measuredWidth = v.measuredWidth
        val measuredHeight = v.measuredHeight

        val bmp = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bmp)

        v.draw(canvas)

        return bmp

    }

    /**
     * 将Bitmap 存到本地; false when the picture could not be written.
     */
    fun savePicture(context: Context, bm: Bitmap?, fileName : String): Boolean {

        // A null bitmap returns false before any folder or file is created.
        if (bm == null) {
            return false
        }

        //外存储                     //存储的文件夹名称
        val dir = Environment.getExternalStorageDirectory().absolutePath + "/" + "Pictures"
        val kPictureFileFolder = File(dir)
        if (!kPictureFileFolder.exists()) {
            kPictureFileFolder.mkdirs()
        }

        // An existing file with the same name is overwritten, because FileOutputStream truncates
        // it.
        val myCaptureFile = File(kPictureFileFolder, "${fileName}.jpg")

        try {
            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile()
            }

            // use closes the stream also when compress or flush throws.
            BufferedOutputStream(FileOutputStream(myCaptureFile)).use { bos ->

                bm.compress(Bitmap.CompressFormat.JPEG, 90, bos)

                bos.flush()
            }

        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        // Only a fully written file reaches the scanner.
        updatePhotoMedia(myCaptureFile, context)
        return true

    }

    /**
     * 更新文件到媒体中心
     * @param file
     */
    private fun updatePhotoMedia(file: File, context: Context){

        val intent = Intent()

        intent.action = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE

        val uri = Uri.fromFile(file)

        intent.data = uri

        // This broadcast asks the media store to index this one file so that gallery apps can show
        // it.
        context.sendBroadcast(intent)

    }

}
