/*
 * Lists the current user's charity task records, with one styled action label per row. initData
 * builds the row adapter, attaches it to the list and requests the data. onResume requests the
 * data again, so the list reloads each time the screen comes back. Each reply replaces the whole
 * list, and a failed request is shown as a toast. Tapping a row opens RenwuDetailActivity for that
 * record.
 */
package com.taldalin.bbc.activity

import android.content.Intent
import android.text.Html
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.data.CharityList
import com.taldalin.bbc.net.RetrofitClient
import com.taldalin.bbc.net.RxScheduler
import com.cytevex.pandatools.extensions.toast
import com.cytevex.pandatools.extensions.addTo
import com.cytevex.pandatools.net.Response

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_renwu_jilu.*

class RenwuJiluActivity: BaseActivity() {

    // lateinit, and assigned only in initData; any read before then throws
    // UninitializedPropertyAccessException.
    lateinit var renwuJiluAdapter: BaseQuickAdapter<CharityList, BaseViewHolder>

    override fun initView() {

    }

    override fun initData() {
        // The adapter starts with no data; rows come only from getListData, which replaces the
        // whole list on each reply.
        renwuJiluAdapter = object :BaseQuickAdapter<CharityList,BaseViewHolder>(R.layout.item_renwu_jilu,null){
            override fun convert(helper: BaseViewHolder, item: CharityList) {

                helper.setText(R.id.tv_shequrenwu,item.title)
                helper.setText(R.id.tv_bbc,item.reward + "   BBC")
                helper.setText(R.id.tv_lingqushijian,item.createTime)
                helper.setText(R.id.tv_jiezhishijian,item.endDay)
                helper.setText(R.id.tv_renwubianhao,item.recordNo)
                // The instruction text is parsed as HTML, so its markup shows as styled text
                // instead of raw tags.
                helper.setText(R.id.tv_keyi_bbc,Html.fromHtml(item.instruction))

                var btn_wancheng = helper.getView<TextView>(R.id.btn_wancheng)

                // Status is compared as a string. "0" gets the blue submit button, while "1", "2"
                // and "3" get white backgrounds with red text. Any other value falls through to
                // the success label, for example "4", an empty string or null.
                if (item.status=="0"){
                    btn_wancheng.text = getString(R.string.submit_renwu)
                    btn_wancheng.setBackgroundResource(R.drawable.bg_corner_main_blue_little)
                    btn_wancheng.setTextColor(ContextCompat.getColor(context, R.color.white))


                }else if (item.status=="1"){
                    btn_wancheng.text = getString(R.string.task_is_overdue)  // 任务过期
                    btn_wancheng.setBackgroundResource(R.drawable.bg_white_corners_dialog)
                    btn_wancheng.setTextColor(ContextCompat.getColor(context, R.color.color_delete_red))


                }else if (item.status=="2"){
                    btn_wancheng.text = getString(R.string.task_audit) // 任务审核中
                    btn_wancheng.setBackgroundResource(R.drawable.bg_white_corners_dialog)
                    btn_wancheng.setTextColor(ContextCompat.getColor(context, R.color.color_delete_red))


                }else if (item.status=="3"){
                    btn_wancheng.text = getString(R.string.renwu_shibai) // 任务失败
                    btn_wancheng.setBackgroundResource(R.drawable.bg_white_corners_dialog)
                    btn_wancheng.setTextColor(ContextCompat.getColor(context, R.color.color_delete_red))


                }else{
                    btn_wancheng.text = getString(R.string.successful_mission)  // 任务成功
                    btn_wancheng.setBackgroundResource(R.drawable.bg_white_corners_dialog)
                    btn_wancheng.setTextColor(ContextCompat.getColor(context, R.color.main_color))

                }




            }
        }

        recycler_view.adapter=renwuJiluAdapter

        // The tapped row's id goes under "charityId", together with the fixed "type" value "list".
        renwuJiluAdapter.setOnItemClickListener { adapter, view, position ->

            startActivity(Intent(this@RenwuJiluActivity, RenwuDetailActivity::class.java).putExtra("charityId",(adapter.data[position] as CharityList).id ).putExtra("type","list"))

        }

        // onResume also calls getListData, so on first start the list is requested twice.
        getListData()


    }

    private fun getListData() {

        showLoading()
        RetrofitClient.getInstance().api.getListByUser()
                .compose(RxScheduler.Obs_io_main())
                .subscribe(object : Consumer<Response<List<CharityList>>> {
                    override fun accept(t: Response<List<CharityList>>?) {

                        dismissLoading()
                            // setList replaces the data instead of appending, so repeated calls
                            // from onResume don't duplicate rows.
                            renwuJiluAdapter.setList(t?.data)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        dismissLoading()
                        // A throwable with no message shows the text "null", because toString() is
                        // called on the nullable message.
                        this@RenwuJiluActivity.toast(t?.message.toString())

                    }
                }).addTo(disposable!!)
    }

    override fun onResume() {
        super.onResume()

        getListData()
    }
    override fun getLayoutId(): Int = R.layout.activity_renwu_jilu

}
