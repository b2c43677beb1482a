package com.taldalin.bbc.utils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

object ScreenUtils {



    /**
     * 获取准确设置屏幕宽高
     *
     * @param context 界面引用
     * @return 长度为2个元素的数组，宽度 = return[0] ，高度 = return[1]
     */
    fun getAccurateScreenDpi(context: Activity): IntArray {
        val screenWidthAndHeight = IntArray(2)
        val wm = context.windowManager
        val display = wm.defaultDisplay
        val dm = DisplayMetrics()
        try {
            // getRealMetrics is reached by reflection; if the lookup or call fails the array stays
            // {0, 0}.
            val c = Class.forName("android.view.Display")
            val method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(display, dm)
            // Real metrics include system bars, so this is the full physical size in pixels.
            screenWidthAndHeight[0] = dm.widthPixels
            screenWidthAndHeight[1] = dm.heightPixels
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return screenWidthAndHeight
    }

    /**
     * 获取状态栏高度
     * @return 状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        // 获得状态栏高度
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen",
                "android")
        // If the dimen is not found, resourceId is 0 and getDimensionPixelSize throws.
        return context.resources.getDimensionPixelSize(resourceId)
    }

    /**
     * 获取 底边键盘的 高度
     */
    fun getBottomKeyboardHeight(context: Activity): Int {
        //Screen height including NavigationBar
        val screenHeight = ScreenUtils.getAccurateScreenDpi(context)[1]
        val dm = DisplayMetrics()
        val wm = context.windowManager
        wm.defaultDisplay.getMetrics(dm)
        //Screen height without NavigationBar
        val heightPixels = dm.heightPixels
        // Real height minus usable height, e.g. 2340 - 2208 = 132 px; when reflection fails the
        // real height is 0 and this goes negative.
        return screenHeight - heightPixels
    }


    /**
     * 一个根据屏幕密度算出来的 一个dp的确切大小
     */
    private fun getOneDpSize(context: Context): Int {
        // Rounds density to the nearest whole pixel, e.g. 2.75 gives 3 and 1.5 gives 2.
        return (context.resources.displayMetrics.density + 0.5f).toInt()
    }


    /**
     * 作用同上
     *
     * @param context
     * @param dpSize  多少dp
     * @return 多大px，用于设置lparams相关
     */
    fun getUnknownDpSize(context: Context, dpSize: Int): Int {
        val scale = context.resources.displayMetrics.density
        // The exact density is multiplied before rounding, so 10 dp at density 2.75 gives 28 px.
        return (dpSize * scale + 0.5f).toInt()
    }

}
