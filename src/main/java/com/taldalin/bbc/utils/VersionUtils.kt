/*
 * Reads this app's own version name from the package manager and returns it as text.
 */
package com.taldalin.bbc.utils

import android.content.Context

object  VersionUtils {


    fun getVersion(context: Context):String {
        var version: String? = null
        try {
            val pm = context.packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, 0)
            version = packageInfo.versionName
        } catch (e: Exception) {
            // A null version name becomes the text "null", both here and on the normal return
            // below.
            return version.toString()
        }

        return version.toString()
    }


}
