/*
 * Switches the asset screen between two symbols as its list scrolls. Each onScrolled callback
 * reads the first fully visible position. At 0 or 1 it sets asset.symbol to "BBC" or "TRX" and
 * calls asset.getAssetList(). It then binds the ll_shaixuan click to open the matching filter
 * dialog at the display's width. Other positions change nothing.
 */
package com.taldalin.bbc.fragment.main

import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taldalin.bbc.R

class AssetScrollListener(private val asset: Asset): RecyclerView.OnScrollListener() {
    /**
     * Holds the position from the latest onScrolled call. It is -1 when no item is fully visible,
     * which matches neither branch.
     */
    var adapterNowPos:Int = 0
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // The list is looked up through the asset view rather than taken from the callback's
        // recyclerView. The cast throws if that list does not use a LinearLayoutManager.
        val layoutManager =
            asset.requireView().findViewById<RecyclerView>(R.id.activity_my_asset_rv).layoutManager as LinearLayoutManager
        adapterNowPos =
            layoutManager.findFirstCompletelyVisibleItemPosition()
        if (adapterNowPos == 0) {
            asset.symbol = "BBC"
            asset.getAssetList()
            //弹出筛选dialog
            with(asset) {
                asset.requireView().findViewById<LinearLayout>(R.id.ll_shaixuan).setOnceClick {
                    val d = asset.activity?.windowManager?.defaultDisplay
                    val dialogWindow: Window = asset.shaixuanDialog.window!!
                    val p: WindowManager.LayoutParams = dialogWindow.attributes
                    // d!! throws when the fragment is detached, because activity is then null.
                    p.width = d!!.width
                    asset.shaixuanDialog.show()
                    // p is the window's own attributes object, and assigning it back makes the
                    // window apply the new width.
                    asset.shaixuanDialog.window?.attributes = p
                }
            }
        } else if (adapterNowPos == 1) {
            asset.symbol = "TRX"
            asset.getAssetList()
            //弹出筛选dialog
            with(asset) {
                asset.requireView().findViewById<LinearLayout>(R.id.ll_shaixuan).setOnceClick {
                    val d = asset.activity?.windowManager?.defaultDisplay
                    val dialogWindow: Window = asset.trxShaixuanDialog.window!!
                    val p: WindowManager.LayoutParams = dialogWindow.attributes
                    p.width = d!!.width
                    asset.trxShaixuanDialog.show()
                    asset.trxShaixuanDialog.window?.attributes = p
                }
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }
}
