/*
 * Takes a banner-list response and collects each entry's image URL into a list. It hands that list
 * to the fragment's banner, along with an adapter that loads each slot's image with Glide. It
 * reads `home.view`, so it must run while the fragment's view exists.
 */
package com.taldalin.bbc.fragment.main

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taldalin.bbc.R
import com.taldalin.bbc.data.BannerList
import com.cytevex.pandatools.net.Response
import com.stx.xhb.xbanner.XBanner
import io.reactivex.functions.Consumer

class HomeBannerConsumer(val home: Home) : Consumer<Response<BannerList>> {
    override fun accept(userResponse: Response<BannerList>) {

        val imgList = ArrayList<Any>()  //大图列表
        for (i in 0 until userResponse.data.list.size) {
            imgList.add(userResponse.data.list[i].imgUrl)
        }

        home.view!!.findViewById<XBanner>(R.id.banner)!!.setData(imgList,null)
        /**
         * 设置Adapter
         */
        home.view!!.findViewById<XBanner>(R.id.banner)!!.setmAdapter(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?, model: Any?, view: View?, position: Int) {
                // The adapter reads `imgList` by `position` and casts the entry to `String`. This
                // relies on `setData` having received this same list in the same order.
                Glide.with(home._mActivity).load(imgList[position] as String).into(view as ImageView)

            }
        })
    }

}
