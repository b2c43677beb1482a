/*
 * Wraps a single version record giving an APK's name, URL, version number, status and update
 * title.
 */
package com.taldalin.bbc.data

data class UpdataInfo(
    var bgVersion: BgVersion
) {
    data class BgVersion(
        var apkName: String,
        var apkUrl: String,
        var id: Int,
        var platform: String,
        var status: Int,
        var uploadTime: String,
        var versionNo: String,
        var updateTitle:String
    )
}
