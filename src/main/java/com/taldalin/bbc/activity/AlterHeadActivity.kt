/*
 * Lets the user pick one image, upload it to OSS and send the resulting URL to the server as the
 * new avatar. initData fetches OSS credentials, shows the saved avatar, and wires two clicks:
 * tapping the avatar opens the gallery once storage permission is granted, and the button submits.
 * onActivityResult resolves the chosen file's path, builds a timestamped object key, starts the
 * upload and, on success, sets headUrl and previews it. headUrl is the shared state: the button
 * refuses to submit while it is empty, and after the server accepts it the URL is saved under
 * "headerUrl" and the activity finishes.
 */
package com.taldalin.bbc.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Log
import com.bumptech.glide.Glide
import com.fengniao.news.util.DateUtils
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.picture.GlideEngine
import com.taldalin.bbc.utils.OssService
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.utils.RealPathFromUriUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import com.cytevex.pandatools.net.Response
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_alert_head.*

class AlterHeadActivity : BaseActivity() {
    // Assigned only in getOssToken's success callback, so if that request fails it stays null and
    // picked images are never uploaded.
    var ossService: OssService? = null

    //选中图片的集合
    var imgList: List<LocalMedia> = ArrayList()
    // Public URL of the last successful upload; empty until OSS reports success, which gates the
    // submit button.
    var headUrl = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_alert_head
    }

    override fun initView() {

    }

    override fun initData() {

        // The OSS client exists only after this request returns successfully, so a pick made
        // before then is not uploaded.
        getOssToken()

        // Shows the avatar last saved by getPost, with the default image used while loading and on
        // error.
        Glide.with(this).load(PrefsUtil.getValue("headerUrl")).placeholder(R.mipmap.ic_default_head)
            .error(R.mipmap.ic_default_head).into(img_head)

        img_head.setOnceClick {
            // The gallery opens only if write storage permission is granted; a denial just shows a
            // toast.
            RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
                    if (granted){
                        openXiangce(PictureMimeType.ofImage())
                    }else{
                        toast(this,R.string.permission_write_needed)
                    }
                }
        }

        btn_alert.setOnceClick {
            if (headUrl.isEmpty()) {
                toast(this,R.string.select_avatar)
            } else {
                getPost()
            }

        }


    }

    private fun getPost() {
        // Both the success and error branches dismiss the loading view before showing their toast.
        showLoading()
        RetrofitClient.getInstance().api
            .resetPassword(headUrl)
            .compose(RxScheduler.Obs_io_main())
            .subscribe({ response ->
                dismissLoading()
                toast(this,getString(R.string.successfully_set))
                // Saved locally only after the server succeeds, so the next initData shows the new
                // avatar.
                PrefsUtil.setValue("headerUrl", headUrl)
                finish()
            }, {
                dismissLoading()
                toast(this,it.message.toString())
            }).addTo(disposable!!)
    }

    private fun getOssToken() {
        RetrofitClient.getInstance().api.getOssInfo()
            .compose(RxScheduler.Obs_io_main())
            .subscribe({ response ->
                ossService = OssService(this, response.data.accessKeyId, response.data.accessKeySecret, response.data.securityToken, "https://oss-cn-beijing.aliyuncs.com", "example-bucket")
                ossService!!.initOSSClient()
            }, {
                toast(this,it.message.toString())
            }).addTo(disposable!!)
    }

    /**
     * 打开相册
     */
    fun openXiangce(type: Int) {
        // Single-image pick whose result comes back to onActivityResult with request code 0, the
        // only code handled there.
        PictureSelector.create(this)
            .openGallery(type)
            .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
            .theme(R.style.picture_default_style)
            .maxSelectNum(1) // 最大图片选择数量
            .minSelectNum(1) // 最小选择数量
            .imageSpanCount(4) // 每行显示个数
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //屏幕的方向
            .isNotPreviewDownload(true) // 预览图片长按是否可以下载
            .selectionMode(PictureConfig.SINGLE) //多选 or 单选
            .previewImage(true) // 是否可预览图片
            .previewVideo(true) // 是否可预览视频
            .enablePreviewAudio(true) // 是否可播放音频
            .isCamera(true) // 是否显示拍照按钮
            .isZoomAnim(true) // 图片列表点击 缩放效果
            .enableCrop(false) // 是否裁剪
            .compress(true) // 是否压缩
            .synOrAsy(true) //同步true或异步false 压缩
            .glideOverride(160, 160) // 图片加载宽高
            .withAspectRatio(0, 0) // 裁剪比例
            .hideBottomControls(true) // 是否隐藏uCrop工具栏
            .isGif(true) // 是否显示gif图片
            .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
            .circleDimmedLayer(false) // 是否圆形裁剪
            .showCropFrame(true) // 是否显示裁剪矩形边框
            .showCropGrid(true) // 是否显示裁剪矩形网格
            .openClickSound(false) // 是否开启点击声音
            .selectionMedia(imgList)// 传入已选图片
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .forResult(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker changes nothing, so headUrl keeps any earlier upload.
        if (resultCode == Activity.RESULT_OK) {


            when (requestCode) {
                0 -> {
                    // 图片选择结果回调
                    imgList = PictureSelector.obtainMultipleResult(data)
                    // A path without a file extension is treated as a URI string and resolved to a
                    // real file path; otherwise it is used directly.
                    val path = if (!RealPathFromUriUtils.isFilePathWithExtension(imgList.get(0).path)) {
                        val uri = Uri.parse(imgList.get(0).path)
                        RealPathFromUriUtils.getRealPathFromUri(this, uri)
                    } else {
                        imgList.get(0).path
                    }


                    Log.e("选择的图片路径",path)


                    // 从路径末尾截取文件扩展名
                    var text: String? = null
                    // For "/x/photo.jpeg" the last six characters are "o.jpeg" and the text after
                    // the dot is "jpeg". If there is no dot in those six, indexOf gives -1 and all
                    // six are kept. A path of six characters or fewer leaves text null.
                    if (path.length>6){
                        text = path.substring(path.length - 6)
                        text = text.substring(text.indexOf(".")+1)
                    }



                    // A null text is concatenated as "null", giving a key such as
                    // "bbc/app/head/<timestamp>.null".
                    val ossKey = "bbc/app/head/" + DateUtils.getTimestamp()+"."+text

                    // ossService is null until getOssToken succeeds. Until then the upload is
                    // skipped and headUrl stays empty.
                    ossService?.beginupload(this, ossKey, path)

                    // runOnUiThread keeps the headUrl update and the Glide load on the main
                    // thread, whichever thread reports progress.
                    ossService?.setProgressCallback(OssService.ProgressCallback {
                        runOnUiThread {
                            // Any other status is ignored, so a failed upload leaves headUrl
                            // unchanged.
                            if (it == OssService.UPLOAD_SUCCESS) {
                                // Combines the bucket host with the same ossKey passed to
                                // beginupload.
                                headUrl = "https://example-bucket.oss-cn-beijing.aliyuncs.com/" + ossKey
                                Log.e("OSS上传成功，路径------------》",headUrl)
                                Glide.with(this).load(headUrl).into(img_head)
                            }

                        }
                    })
                }
            }
        }
    }


}
