/*
 * Shows one charity task's detail and lets the user claim it or submit picture, video or audio
 * proof for it. initView reads charityId and type from the intent, picks which detail endpoint to
 * load, and wires up the claim button, the submit button and the media picker. A submit walks
 * selectList one item at a time: subImg uploads the item at imgNum through OssService, and its
 * progress callback stores that item's URL in imgUrl and calls subImg again until the list is
 * done; then getTijiao posts all URLs in one request. Picker results come back through
 * onActivityResult, while detail loads add the server's images to the same selectList that the
 * grid adapter shows.
 */
package com.taldalin.bbc.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.Html
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.fengniao.news.util.DateUtils
import com.google.gson.JsonObject
import com.taldalin.bbc.R
import com.taldalin.bbc.adapter.AddPictureAdapter
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.data.CharityList
import com.taldalin.bbc.data.OssInfo
import com.taldalin.bbc.extensions.gone
import com.taldalin.bbc.extensions.visible
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.taldalin.bbc.picture.GlideEngine
import com.taldalin.bbc.utils.OssService
import com.taldalin.bbc.view.FullyGridLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.extensions.toast
import com.cytevex.pandatools.net.Response

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_renwu_detail.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class RenwuDetailActivity : BaseActivity() {

    /**
     * Set in initView. The detail callbacks and onActivityResult pass selectList to it with
     * setList.
     */
    lateinit var adapter: AddPictureAdapter
    /**
     * Index into selectList of the item being uploaded. A submit resets it to 0, and each
     * successful upload moves it up by one.
     */
    var imgNum = 0
    /**
     * Stays null until getOssToken succeeds, so subImg checks it before every upload.
     */
    var ossService: OssService? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_renwu_detail
    }

    override fun initData() {

    }

    /**
     * Starts as the task id from the intent. After a claim it holds the recordId the server
     * returned, so later getDetails and getTijiao calls send the record id instead.
     */
    var charityId = ""
    /**
     * Chooses the detail endpoint: "main" and "unclaimed" use getTaskDetail, and any other value
     * uses getDetailByUser. getTask sets it to "list" after a claim.
     */
    var type = ""

    override fun initView() {


        charityId = intent.getStringExtra("charityId")
        type = intent.getStringExtra("type")


        // The OSS token is requested once on open; a submit before the token arrives ends with the
        // upload-failed toast.
        getOssToken()

        // "unclaimed" also swaps the received marker for the claim bar before loading, while
        // "main" loads the same endpoint and leaves the views as the layout sets them.
        when (type) {
            "unclaimed" -> {
                already_received.gone()
                unclaimed_ll.visible()
                getMainDetails()
            }
            "main" -> {
                getMainDetails()
            }
            else -> {
                getDetails()
            }
        }




        // getTask claims the task and switches the screen over to showing the user's own record.
        lingqu_renwu.setOnceClick {
            getTask()
        }

        // Thumbnails are laid out in a vertical grid of five columns.
        var manager = FullyGridLayoutManager(
            this,
            5,
            GridLayoutManager.VERTICAL,
            false
        )
        recycle_view.setLayoutManager(manager)

        // onAddPicClickListener is a property initializer that runs when the object is built, so
        // it is already set here even though it is declared further down.
        adapter = AddPictureAdapter(this, onAddPicClickListener)
        adapter.setSelectMax(maxSelectNum)
        recycle_view.setAdapter(adapter)
        adapter.setOnItemClickListener(object : AddPictureAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                // pictureToVideo picks the viewer. 1 opens the image preview at the tapped
                // position, 2 plays the video path, 3 plays the audio path, and any other value
                // does nothing.
                if (selectList.size > 0) {
                    val media = selectList[position]
                    when (PictureMimeType.pictureToVideo(media.mimeType)) {
                        1 -> PictureSelector.create(this@RenwuDetailActivity)
                                .externalPicturePreview(position, selectList, 0)
                        2 -> PictureSelector.create(this@RenwuDetailActivity)
                            .externalPictureVideo(media.path)
                        3 -> PictureSelector.create(this@RenwuDetailActivity)
                            .externalPictureAudio(media.path)
                        else -> {
                        }
                    }
                }
            }

        })


        btn_submit_renwu.setOnceClick {
            // An empty selection only shows a toast. Otherwise the loading view stays up until the
            // upload chain or getTijiao dismisses it.
            if (selectList.size == 0) {
                toast(getString(R.string.fill_certificate))
            } else {
                showLoading()

                // 每次提交都从第一张图片重新上传
                imgNum = 0
                imgUrl.clear()
                // Starts the upload chain at item 0. The later items are chained from the callback
                // inside subImg, not from here.
                subImg()

            }
        }


    }

    /**
     * Each tap on the add tile opens the picker for all media types.
     */
    private val onAddPicClickListener = object : AddPictureAdapter.OnAddPicClickListener {
        override fun onAddPicClick() {

            commonAction(PictureMimeType.ofAll())

        }

    }

    /**
     * The same limit caps the adapter's grid and the picker's selection.
     */
    val maxSelectNum = 9
    /**
     * A picker result replaces this list. Detail loads also append the server's images to it as
     * LocalMedia that only has a path set.
     */
    var selectList: ArrayList<LocalMedia> = ArrayList()
    /**
     * Collects the public URL of each item in upload order. getTijiao joins these URLs into one
     * string.
     */
    var imgUrl = ArrayList<String>()

    /**
     * Opens PictureSelector with the current selectList passed as the existing selection. Its
     * result comes back to onActivityResult under request code 188, and type is the media filter
     * passed on to openGallery.
     */
    private fun commonAction(type: Int) {


        PictureSelector.create(this@RenwuDetailActivity)
            .openGallery(type)
            .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
            .theme(R.style.picture_default_style) // 主题样式设置 具体参考 values/styles
            .maxSelectNum(maxSelectNum) // 最大图片选择数量
            .minSelectNum(0) // 最小选择数量
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //屏幕方向
            .imageSpanCount(3) // 每行显示个数
            .selectionMode(PictureConfig.MULTIPLE) // 多选 or 单选
            .isWithVideoImage(true) // 图片和视频是否可以同选
            .maxVideoSelectNum(9) // 视频最大选择数量
            .previewImage(true) // 是否可预览图片
            .previewVideo(true) // 是否可预览视频
            .enablePreviewAudio(true) // 是否可播放音频
            .isCamera(true) // 是否显示拍照按钮
            .isZoomAnim(true) // 图片列表点击 缩放效果
            .enableCrop(false) // 是否裁剪
            .compress(true) // 是否压缩
            .synOrAsy(true) //同步true或异步false 压缩
            .glideOverride(160, 160) // 图片缩略图的像素大小
            .withAspectRatio(0, 0) // 图片裁剪比例
            .hideBottomControls(true) // 是否隐藏uCrop工具栏
            .isGif(true) // 是否显示gif图片
            .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
            .circleDimmedLayer(false) // 是否圆形裁剪
            .showCropFrame(true) // 是否显示裁剪矩形边框
            .showCropGrid(true) // 是否显示裁剪矩形网格
            .openClickSound(false) // 是否开启点击声音
            .selectionMedia(selectList) // 是否传入已选图片
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .recordVideoSecond(20) // 录制视频秒数
            .forResult(188) //结果回调onActivityResult code

    }


    /**
     * 上传凭证
     */
    private fun getTijiao() {

        // The form sends two fields: "id" holds charityId, which is the record id after a claim,
        // and "image" holds the joined URLs.
        var map = HashMap<String, String>()
        map.put("id", charityId)

        // ArrayList.toString gives "[a, b]", and cutting off the first and last characters leaves
        // "a, b". So two URLs u1 and u2 are sent as "u1, u2", with a comma and a space between
        // them.
        var imageList = imgUrl.toString()
            .substring(1, imgUrl.toString().length - 1)

        map.put("image", imageList)

        RetrofitClient.getInstance().api.updateRecord(map)
            .compose(RxScheduler.Obs_io_main())
            .subscribe(Consumer<Response<Any>> {
                // On success the local selection and URLs are cleared, and the detail is reloaded
                // through the endpoint that matches the current type.
                dismissLoading()

                toast(getString(R.string.succeed))
                selectList.clear()
                imgUrl.clear()

                if (type == "main") {
                    getMainDetails()
                } else {
                    getDetails()
                }

            },
                Consumer<Throwable> {
                    dismissLoading()
                    toast(it.message.toString())
                }).addTo(disposable!!)

    }


    /**
     * 上传图片
     */
    fun subImg() {

        // The extension is taken from the last six characters of the path, keeping what follows
        // the first dot in them. For example, "/d/photo.png" gives "to.png", then "png", and
        // ".../a.jpeg" gives "a.jpeg", then "jpeg". With no dot in those six characters, indexOf
        // returns -1, so all six are kept. A path of six characters or fewer leaves imgType null.
        var imgType: String? = null

        if (selectList[imgNum].path.toString().length > 6) {
            imgType = selectList[imgNum].path.toString()
                .substring(selectList[imgNum].path.toString().length - 6)
                .substring(
                    (selectList[imgNum].path.toString()
                        .substring(selectList[imgNum].path.toString().length - 6)
                        .indexOf(".") + 1)
                )

        }

        //上传oss的文件名
        val key =
            "bbc/app/task/${DateUtils.getTimestamp()}.$imgType"
        // If no OSS client exists, because the token request has not finished or has failed, the
        // chain stops here with a toast and the loading view is dismissed.
        if (ossService != null) {
            ossService?.beginupload(this, key, selectList[imgNum].path.toString())
        } else {
            dismissLoading()
            toast(getString(R.string.upload_failed))
            return
        }

        // The callback is set after beginupload is called and belongs to that upload; each
        // recursive call sets one that captures the new key.
        ossService!!.setProgressCallback(object :
            OssService.ProgressCallback {
            override fun onProgressCallback(s: String) {
                Log.e("ym----------------", "上传进度：$s")
                // Everything the callback does runs on the main thread, which covers the toasts,
                // the loading view and the changes to imgUrl, imgNum and the recursion.
                runOnUiThread {
                    // Only the UPLOAD_SUCCESS message moves the chain on; a failure ends the
                    // loading view with a toast and never reaches getTijiao.
                    if (s == OssService.UPLOAD_SUCCESS) {
                        // The URL is built from the same key that was passed to beginupload for
                        // this item, so it points at the object that was just uploaded.
                        val url =
                            "https://example-bucket.oss-cn-beijing.aliyuncs.com/$key"
                        imgUrl.add(url)
                        Log.e("url--------", imgUrl.toString())

                        // For example, with 3 items the uploads run for index 0, 1 and 2. imgNum
                        // then reaches 3, which equals the size, so getTijiao runs once.
                        imgNum++

                        if (imgNum < selectList.size) {
                            subImg()
                        } else {
                            getTijiao()

                        }
                    } else if (s.startsWith(OssService.UPLOAD_FAILED)) {
                        dismissLoading()
                        toast(getString(R.string.upload_failed))
                    }
                }
            }
        })

    }


    /**
     * 获取Oss token
     */
    private fun getOssToken() {
        // Fetches temporary credentials and builds the OssService client with the fixed endpoint
        // and bucket. initOSSClient runs right after the client is built. If the request fails,
        // only a toast is shown and ossService stays null.
        RetrofitClient.getInstance().api.getOssInfo()
            .compose(RxScheduler.Obs_io_main())
            .subscribe(Consumer<Response<OssInfo>> {
                ossService = OssService(
                    this,
                    it.data.accessKeyId,
                    it.data.accessKeySecret,
                    it.data.securityToken,
                    "https://oss-cn-beijing.aliyuncs.com",
                    "example-bucket"
                )
                ossService!!.initOSSClient()
            },
                Consumer<Throwable> {
                    toast(it.message.toString())
                }).addTo(disposable!!)

    }


    /**
     * 领取任务
     */
    private fun getTask() {

        // The body is the JSON object {"charityTaskId": charityId}, sent with a UTF-8 JSON media
        // type.
        val map =
            JsonObject().apply { addProperty("charityTaskId", charityId) }.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        RetrofitClient.getInstance().api.addTask(map)
            .compose(RxScheduler.Obs_io_main())
            .subscribe(Consumer<Response<JsonObject>> {
                toast(getString(R.string.mission_claim_successful))
                // Switching to "list" and to the returned recordId makes this reload and later
                // reloads go through getDetailByUser.
                type = "list"
                charityId = it.data.get("recordId").asString
                already_received.visible()
                unclaimed_ll.gone()

                getDetails()
            },

                Consumer<Throwable> {
                    toast(it.message.toString())

                }).addTo(disposable!!)

    }


    /**
     * 任务详情
     */
    private fun getMainDetails() {

        // Loads the task template by charityId. The rendering below matches getDetails except for
        // the endpoint.
        showLoading()

        RetrofitClient.getInstance().api.getTaskDetail(charityId)
            .compose(RxScheduler.Obs_io_main())
            .subscribe(Consumer<Response<CharityList>> {

                dismissLoading()

                // The reward is shown followed by the "BBC" unit label.
                tv_renwujiangli.text = "${it.data.reward}  BBC"

                // instruction comes from the server as HTML, which Html.fromHtml turns into styled
                // text.
                tv_renwushuoming.text = Html.fromHtml(it.data.instruction)

                // For status "0" neither branch runs, so the placeholder and grid keep their
                // layout visibility. For any other status, the server's images are added to
                // selectList and shown, or the placeholder appears if there are none.
                if (it.data.status != "0") {

                    if (it.data.images.isNotEmpty()) {
                        uncommitted.gone()
                        recycle_view.visible()
                        for (item in 0 until it.data.images.size) {
                            val localMedia = LocalMedia()
                            localMedia.path = it.data.images[item].image
                            selectList.add(localMedia)
                        }
                        adapter.setList(selectList)

                    } else {
                        uncommitted.visible()
                        recycle_view.gone()
                    }

                }


                // Maps status to what is shown. "0" shows the submit button, "1" shows overdue in
                // red, "2" shows under review in color_FFA800, "3" shows the server's checkMessage
                // in red, and any other value shows completed in main_color.
                when (it.data.status) {
                    "0" -> {
                        btn_submit_renwu.visible()
                        result_ll.gone()
                    }
                    "1" -> {
                        btn_submit_renwu.gone()
                        result_ll.visible()
                        status_title.text = getString(
                            R.string.mission_fail_cause,
                            getString(R.string.task_is_overdue)
                        )
                        status_title.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color_delete_red
                            )
                        )
                    }
                    "2" -> {
                        btn_submit_renwu.gone()
                        result_ll.visible()
                        status_title.text = getString(R.string.under_review_time)
                        status_title.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color_FFA800
                            )
                        )
                    }

                    "3" -> {
                        btn_submit_renwu.gone()
                        result_ll.visible()
                        status_title.text =
                            getString(R.string.mission_fail_cause, it.data.checkMessage)
                        status_title.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color_delete_red
                            )
                        )
                    }
                    else -> {
                        btn_submit_renwu.gone()
                        result_ll.visible()
                        status_title.text = getString(R.string.renwu_wancheng)
                        status_title.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.main_color
                            )
                        )
                    }

                }


            },
                Consumer<Throwable> {
                    dismissLoading()
                    toast(it.message.toString())
                }).addTo(disposable!!)

    }


    /**
     * 用户任务记录详情
     */
    private fun getDetails() {

        // Loads the user's own record by charityId, which is the record id in this mode, and
        // renders it the same way as getMainDetails.
        showLoading()

        RetrofitClient.getInstance().api.getDetailByUser(charityId)
            .compose(RxScheduler.Obs_io_main())
            .subscribe(Consumer<Response<CharityList>> {

                dismissLoading()

                tv_renwujiangli.text = "${it.data.reward}  BBC"
                tv_renwushuoming.text = Html.fromHtml(it.data.instruction)

                // The same image rule as getMainDetails: server images are appended to selectList
                // only when status is not "0".
                if (it.data.status != "0") {

                    if (it.data.images.isNotEmpty()) {
                        uncommitted.gone()
                        recycle_view.visible()
                        for (item in 0 until it.data.images.size) {
                            val localMedia = LocalMedia()
                            localMedia.path = it.data.images[item].image
                            selectList.add(localMedia)
                        }
                        adapter.setList(selectList)

                    } else {
                        uncommitted.visible()
                        recycle_view.gone()
                    }

                }

                // Uses the same status-to-view mapping as getMainDetails.
                when (it.data.status) {
                    "0" -> {
                        btn_submit_renwu.visible()
                        result_ll.gone()
                    }
                    "1" -> {
                        btn_submit_renwu.gone()
                        result_ll.visible()
                        status_title.text = getString(
                            R.string.mission_fail_cause,
                            getString(R.string.task_is_overdue)
                        )
                        status_title.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color_delete_red
                            )
                        )
                    }
                    "2" -> {
                        btn_submit_renwu.gone()
                        result_ll.visible()
                        status_title.text = getString(R.string.under_review_time)
                        status_title.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color_FFA800
                            )
                        )
                    }

                    "3" -> {
                        btn_submit_renwu.gone()
                        result_ll.visible()
                        status_title.text =
                            getString(R.string.mission_fail_cause, it.data.checkMessage)
                        status_title.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color_delete_red
                            )
                        )
                    }
                    else -> {
                        btn_submit_renwu.gone()
                        result_ll.visible()
                        status_title.text = getString(R.string.renwu_wancheng)
                        status_title.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.main_color
                            )
                        )
                    }

                }


            },
                Consumer<Throwable> {
                    dismissLoading()
                    toast(it.message.toString())
                }).addTo(disposable!!)

    }


    /**
     * Only a RESULT_OK result is handled, so cancelling the picker leaves the current selection
     * and the grid as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {

            when (requestCode) {
                188 -> {
                    // The picker's result replaces selectList rather than being added to it.
                    // Because it is a new list object, the adapter is handed the new reference
                    // below.
                    selectList = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>

                    for (media in selectList) {

                        Log.e("5555555555图片-----》", media.path)
                    }

                    // setList gives the adapter the new list, and notifyDataSetChanged redraws the
                    // grid from it.
                    adapter.setList(selectList)
                    adapter.notifyDataSetChanged()


                }
                else -> {
                }
            }

        }
    }


}
