/*
 * Collects a real name, an ID number and photos of both sides of an ID card, uploads each photo to
 * Aliyun OSS, and submits the resulting URLs in a real-name authentication request. initData
 * fetches temporary OSS credentials, which build the ossService used by every later upload. A
 * picked image reaches onActivityResult, where it is shown, resolved to a file path, given a
 * timestamped object key and uploaded. A success callback then records its public URL in zhengUrl
 * or fanUrl. The next-step button checks the fields and URLs before getPostData posts them, so
 * photos picked before the credentials arrive are not uploaded.
 */
package com.taldalin.bbc.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.fengniao.news.util.DateUtils
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.net.toRequestBody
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

import kotlinx.android.synthetic.main.activity_shiming_renzheng.*

import java.util.ArrayList

/**
 * 实名验证
 */
class ShimingRenzhengActivity : BaseActivity() {
     override fun getLayoutId(): Int {
          return R.layout.activity_shiming_renzheng
     }
     /**
      * The OSS credential request starts as soon as the screen loads; until it answers, ossService
      * is null and the safe calls in onActivityResult do nothing.
      */
     override fun initData() {
          getOssToken()
     }

     override fun initView() {
          setOnceClick(btn_next_step_renlian) {
          }
          // The current idFrontUrl selection is handed to the picker so the earlier pick shows as
          // selected, and ZHENG_MIAN comes back as the requestCode that routes the result.
          setOnceClick(iv_shenfenzhengzhengmian) {
               zhengmianOrFanmian = ZHENG_MIAN
               openXiangce(PictureMimeType.ofImage(),ZHENG_MIAN,idFrontUrl)
          }
          // Mirrors the front-side handler with FAN_MIAN and the idBackUrl selection.
          setOnceClick(iv_shenfenzhengfanmian) {
               zhengmianOrFanmian = FAN_MIAN
               openXiangce(PictureMimeType.ofImage(),FAN_MIAN,idBackUrl)
          }
          setOnceClick(btn_next_step_renlian) {
               // Checks run in this order, so only the first missing field is reported. The photo
               // checks look at the uploaded URLs, which are set only once a picked photo is on OSS.
               if (et_input_zhenshixingming.text.toString().trim().isEmpty()){
                    toast(R.string.input_zhenshixingming)
               }else if (et_input_shenfenzhenghao.text.toString().trim().isEmpty()){
                    toast(R.string.input_shenfenzhenghao)
               }else if (zhengUrl.isEmpty()){
                    toast(R.string.select_photo_front)
               }else if (fanUrl.isEmpty()){
                    toast(R.string.select_photo_back)
               }else{
                    getPostData()
               }
          }
     }
     /**
      * Null until getOssToken succeeds; each successful token response replaces it with a new
      * client.
      */
     var  ossService : OssService? = null

     /**
      * Builds the OSS client from the accessKeyId, accessKeySecret and securityToken in the
      * response, plus a fixed endpoint and bucket, and calls initOSSClient right after
      * construction. On error only a toast appears and ossService stays as it was.
      */
     private fun getOssToken() {
          RetrofitClient.getInstance().api.getOssInfo()
               .compose(RxScheduler.Obs_io_main())
               .subscribe({
                    ossService = OssService(this, it.data.accessKeyId, it.data.accessKeySecret, it.data.securityToken,
                         "https://oss-cn-beijing.aliyuncs.com", "example-bucket")
                    ossService!!.initOSSClient()
               }, {
                    toast(it.message.toString())
               }).addTo(disposable!!)
     }
     /**
      * The JSON key idFrontUrl carries the uploaded URL string from zhengUrl, not the LocalMedia
      * list field of the same name. Name and ID number are trimmed exactly as in the button check.
      * On failure the screen stays open so the user can submit again.
      */
     private fun getPostData() {
          val bodyJson = JSONObject()
          bodyJson["realName"] = et_input_zhenshixingming.text.toString().trim()
          bodyJson["idCode"] = et_input_shenfenzhenghao.text.toString().trim()
          bodyJson["idFrontUrl"] = zhengUrl
          bodyJson["idBackUrl"] = fanUrl

          RetrofitClient.getInstance().api.realNameAuth(bodyJson.toRequestBody())
               .compose(RxScheduler.Obs_io_main())
               .subscribe({
                    toast(it.msg)
                    // The stored flag is set only after the server accepts the request, and the
                    // screen then closes.
                    PrefsUtil.setValue("idAuthStatus",true)
                    finish()
               }, {
                    toast(it.message.toString())
               }).addTo(disposable!!)
     }

     /**
      * Holds 1 or 2 for the side last requested; onActivityResult branches on requestCode rather
      * than on this field.
      */
     var zhengmianOrFanmian = 0
     /**
      * Opens a single-image picker with camera capture and compression but no cropping. With
      * maxSelectNum and minSelectNum both 1 in SINGLE mode, a confirmed result carries one item,
      * which onActivityResult reads at index 0.
      */
     private fun openXiangce(mimeType : Int, requestCode : Int ,selectMedia : List<LocalMedia>){
          PictureSelector.create(this)
               .openGallery(mimeType)
               .imageEngine(GlideEngine.createGlideEngine())
               .theme(R.style.picture_default_style)
               .maxSelectNum(1)
               .minSelectNum(1)
               .imageSpanCount(4)
               .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
               .isNotPreviewDownload(true)
               .selectionMode(PictureConfig.SINGLE)
               .previewImage(true)
               .previewVideo(true)
               .enablePreviewAudio(true)
               .isCamera(true)
               .isZoomAnim(true)
               .enableCrop(false)
               .compress(true)
               .synOrAsy(true)
               .glideOverride(160, 160)
               .withAspectRatio(0, 0)
               .hideBottomControls(true)
               .isGif(true)
               .freeStyleCropEnabled(true)
               .circleDimmedLayer(false)
               .showCropFrame(true)
               .showCropGrid(true)
               .openClickSound(false)
               .selectionMedia(selectMedia)
               .minimumCompressSize(100)
               .forResult(requestCode)
     }

     /**
      * Picker selections, not URLs; they are fed back to openXiangce so a repeat pick starts from
      * the last choice.
      */
     var idFrontUrl : List<LocalMedia> = ArrayList()
     var idBackUrl : List<LocalMedia> = ArrayList()
     /**
      * Empty until an upload succeeds. Picking a new photo does not clear them, so the previous
      * URL remains until the new upload reports success.
      */
     var zhengUrl = ""
     var fanUrl = ""
     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
          super.onActivityResult(requestCode, resultCode, data)
          // Cancelled picks arrive with another resultCode and leave all state unchanged.
          if (resultCode == Activity.RESULT_OK){
               if (requestCode == ZHENG_MIAN){
                    idFrontUrl = PictureSelector.obtainMultipleResult(data)
                    Glide.with(this).load(idFrontUrl[0].path).into(iv_shenfenzhengzhengmian)
                    // A path without a file extension, such as a content URI, is resolved to a
                    // real file path; a path with one is used as is.
                    var filePath =
                         if (!RealPathFromUriUtils.isFilePathWithExtension(idFrontUrl[0].path)) {
                              val uri = Uri.parse(idFrontUrl[0].path)
                              RealPathFromUriUtils.getRealPathFromUri(this, uri)
                         } else {
                              idFrontUrl[0].path
                         }
                    Log.e("选择的图片路径",filePath)
                    var extension : String ? =null
                    // Paths of six characters or fewer leave extension null, and the template below
                    // then writes "null" as the extension.
                    if (filePath.length > 6){
                         // For "/sdcard/img_01.jpeg" the tail is "1.jpeg" and the extension
                         // becomes "jpeg". A tail with no dot gives indexOf -1, so substring(0)
                         // returns all six characters, e.g. "abcdef".
                         val tail = filePath.substring(filePath.length - 6)
                         extension = tail.substring(tail.indexOf(".") + 1)
                    }
                    // The lambda below captures this same key, so the recorded URL points at the
                    // object this call uploads.
                    val objectKey="bbc/app/certification/${DateUtils.getTimestamp()}.$extension"
                    ossService?.beginupload(this,objectKey,filePath)
                    // The callback assigns zhengUrl only on the exact UPLOAD_SUCCESS signal. It
                    // runs on the UI thread, so the field is written on the same thread that reads
                    // it in getPostData.
                    ossService?.setProgressCallback {
                         runOnUiThread {
                              // Any other progress value is ignored, so zhengUrl changes only on
                              // success.
                              if (it == OssService.UPLOAD_SUCCESS){
                                   // The public URL is the bucket host joined with the object key.
                                   zhengUrl = "https://example-bucket.oss-cn-beijing.aliyuncs.com/$objectKey"
                                   Log.e("OSS上传成功，路径------------》", zhengUrl)
                              }
                         }
                    }
               }else if (requestCode == FAN_MIAN){
                    // Mirrors the front-side branch, writing the back-side preview, upload and
                    // fanUrl.
                    idBackUrl = PictureSelector.obtainMultipleResult(data)
                    Glide.with(this).load(idBackUrl[0].path).into(iv_shenfenzhengfanmian)
                    var filePath =
                         if (!RealPathFromUriUtils.isFilePathWithExtension(idBackUrl[0].path)) {
                              val uri = Uri.parse(idBackUrl[0].path)
                              RealPathFromUriUtils.getRealPathFromUri(this, uri)
                         } else {
                              idBackUrl[0].path
                         }
                    Log.e("选择的图片路径",filePath)
                    var extension : String ? =null
                    // Same extension rule as the front side: the text after the first dot in the
                    // last six characters, or null for paths of six characters or fewer.
                    if (filePath.length > 6){
                         val tail = filePath.substring(filePath.length - 6)
                         extension = tail.substring(tail.indexOf(".") + 1)
                    }
                    val objectKey="bbc/app/certification/${DateUtils.getTimestamp()}.$extension"
                    ossService?.beginupload(this,objectKey,filePath)
                    // The callback belongs to this upload; one for the front side still in progress
                    // keeps its own.
                    ossService?.setProgressCallback {
                         runOnUiThread {
                              if (it == OssService.UPLOAD_SUCCESS){
                                   fanUrl = "https://example-bucket.oss-cn-beijing.aliyuncs.com/$objectKey"
                                   Log.e("OSS上传成功，路径------------》", fanUrl)
                              }
                         }
                    }
               }
          }
     }

     companion object{
          /**
           * Distinct request codes let onActivityResult tell the two picker results apart.
           */
          val ZHENG_MIAN = 1 // 正面
          val FAN_MIAN = 2 // 反面
     }
}
