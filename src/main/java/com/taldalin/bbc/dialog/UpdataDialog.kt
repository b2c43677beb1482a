/*
 * An app-update dialog that downloads an APK and then offers to install it. The url and title are
 * stored first; onCreate shows the title and turns the progress button into a square download
 * button. The first tap starts FileDownload2 and turns the button into a progress bar that blocks
 * touch. The download callbacks update the progress, or on failure show a toast and a retry label.
 * On success they store the file and set isFinished, so the next tap opens the system installer
 * instead of downloading again. Resource lookups go through the small dimen and color helpers at
 * the end.
 */
package com.taldalin.bbc.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.taldalin.bbc.R
import com.taldalin.bbc.download.Constant
import com.taldalin.bbc.download.FileDownLoadObserver
import com.taldalin.bbc.download.FileDownload2
import com.taldalin.bbc.extensions.invisible
import com.taldalin.bbc.extensions.visible
import com.taldalin.bbc.utils.ViewUtil
import com.taldalin.bbc.view.progressButton.MorphingButton
import com.taldalin.bbc.view.progressButton.impl.LinearProgressButton
import java.io.File

class UpdataDialog:Dialog {
    /**
     * Becomes true only on a successful download and is never reset; it switches the button from
     * downloading to installing.
     */
    private var isFinished = false
    /**
     * Holds the downloaded file; it is set together with isFinished.
     */
    private var apkFile: File? = null
    private var url = ""
    /**
     * Read only once, in onCreate, so setTitle must be called before the first show().
     */
    private var title = ""


    /**
     * The APK is always saved under this folder with the fixed name below.
     */
    private var dir = Constant.APP_ROOT_PATH + "/download/"
    private var name = "bbc.apk"



    constructor(ctx:Context,theme: Int):super(ctx,theme)

    constructor(ctx:Context):this(ctx,R.style.commonDialogStyle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_updata)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })



        findViewById<LinearProgressButton>(R.id.lp_down).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
               // Both success and failure call unblockTouch, which releases the block set by
               // simulateProgress. After a failure isFinished stays false, so the next tap retries
               // the download.
               if(!isFinished){
                   FileDownload2.downloadFile(url, dir, name, object : FileDownLoadObserver<File>() {
                       override fun onDownLoadSuccess(t: File) {
                           morphToSuccess(findViewById<LinearProgressButton>(R.id.lp_down))
                           findViewById<LinearProgressButton>(R.id.lp_down).unblockTouch()
                           // apkFile is set before isFinished, so the install branch finds the
                           // file.
                           apkFile = t
                           isFinished = true
                       }

                       override fun onDownLoadFail(e: Throwable) {

                           Log.e("11111111", e.toString())
                           findViewById<LinearProgressButton>(R.id.lp_down).unblockTouch()
                           Toast.makeText(context, context.getString(R.string.download_error), Toast.LENGTH_SHORT).show()
                           morphToFailure(findViewById<LinearProgressButton>(R.id.lp_down))
                       }

                       override fun onProgress(progress: Int, total: Long) {
                           findViewById<LinearProgressButton>(R.id.lp_down).setProgress(progress)
                       }

                   })
                   // This runs right after the download starts and blocks touch, so repeated taps
                   // cannot start a second download while one is running.
                   simulateProgress(findViewById<LinearProgressButton>(R.id.lp_down))
               }else{
                   installApp(apkFile)
               }


            }
        })

        // A duration of 0 applies the square download look at once, with no animation.
        morphToSquare(findViewById<LinearProgressButton>(R.id.lp_down), 0)

        findViewById<TextView>(R.id.update_title).text = title
    }




    private fun morphToSquare(btnMorph: MorphingButton, duration: Int) {
        val square = MorphingButton.Params.create()
                .duration(duration)
                .cornerRadius(dimen(R.dimen.dp_20)) // 20dp
                .width(dimen(R.dimen.dp_200)) // 200dp
                .height(dimen(R.dimen.dp_40)) // 40dp
                .color(color(R.color.main_color))
                .colorPressed(color(R.color.color_e7e7e7e))
                .text(context.getString(R.string.download))

        btnMorph.morph(square)
    }

    /**
     * The url is read when the button is tapped, so it only has to be set before that tap.
     */
    fun  setUrl(url:String){
       this.url = url
    }

    fun  setTitle(title:String){
        this.title = title
    }

    /**
     * This looks up the back icon in the layout, so it works only after onCreate. A true value
     * makes the icon invisible but keeps its space.
     */
    fun  setBack( force:Boolean){
        if(force) findViewById<ImageView>(R.id.iv_back).invisible()
        else findViewById<ImageView>(R.id.iv_back).visible()
    }


    /**
     * Morphs the button into a horizontal progress bar of the same 200 by 40 dp size with no
     * animation. It then blocks touch until a download callback calls unblockTouch.
     */
    fun simulateProgress(button:LinearProgressButton) {
        val toColor = color(R.color.main_color)
        val toHorizontalColor = color(R.color.color_b1b1b1)
        val cornerRadius = dimen(R.dimen.dp_20)
        val width = dimen(R.dimen.dp_200)
        val height = dimen(R.dimen.dp_40)
        val duration = 0
       button.blockTouch()
        button.morphToProgress(toHorizontalColor, toColor, cornerRadius, width, height, duration)
    }

    /**
     * Animates over 500 ms back to a rounded button labelled for installing, matching the size of
     * the download button.
     */
    fun morphToSuccess(btnMorph: MorphingButton) {
        val circle = MorphingButton.Params.create()
                .duration(500)
                .cornerRadius(dimen(R.dimen.dp_20)) // 20dp
                .width(dimen(R.dimen.dp_200)) // 200dp
                .height(dimen(R.dimen.dp_40)) // 40dp
                .color(color(R.color.main_color))
                .colorPressed(color(R.color.color_e7e7e7e))
                .text(context.getString(R.string.install_the))
        btnMorph.morph(circle)
    }
    /**
     * Same shape and timing as the success morph, but the label asks to download again.
     */
    fun morphToFailure(btnMorph: MorphingButton) {
        val circle = MorphingButton.Params.create()
                .duration(500)
                .cornerRadius(dimen(R.dimen.dp_20)) // 20dp
                .width(dimen(R.dimen.dp_200)) // 200dp
                .height(dimen(R.dimen.dp_40)) // 40dp
                .color(color(R.color.main_color))
                .colorPressed(color(R.color.color_e7e7e7e))
                .text(context.getString(R.string.download_again))
        btnMorph.morph(circle)
    }





    override fun show() {
        super.show()
        // Resized after super.show() to 70% of ViewUtil.screenWidth(), e.g. 1440 px gives 1008 px.
        val params = window!!.attributes
        params.width = (0.7f* ViewUtil.screenWidth()).toInt()
        window!!.attributes = params
    }


    /**
     * A null file does nothing. This branch is reached only after a successful download has set
     * apkFile.
     */
    fun installApp(file: File?) {
        if (file != null) {
            val intent = Intent(Intent.ACTION_VIEW)
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val apkUri = FileProvider.getUriForFile(context, "bbc.fileProvider", file)
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            }
            context.startActivity(intent)
        }
    }



    /**
     * getDimension returns pixels for the current density as a float, and the fraction is dropped;
     * 20dp at density 2.75 gives 55.
     */
    fun dimen(resId: Int): Int {
        return context.resources.getDimension(resId).toInt()
    }

    /**
     * Returns the resolved color int for the given resource id.
     */
    fun color(resId: Int): Int {
        return context.resources.getColor(resId)
    }

    /**
     * Not called anywhere in this class.
     */
    fun integer(resId: Int): Int {
        return context.resources.getInteger(resId)
    }


}
