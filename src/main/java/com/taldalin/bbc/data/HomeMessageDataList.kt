/*
 * Wraps a list of notice records, each field a String defaulting to empty.
 */
package com.taldalin.bbc.data

import java.util.ArrayList

/**
 * Records need no constructor arguments.
 */
data class HomeMessageDataList(var records:ArrayList<HomeMessageData>) {
    //首页公告列表
    data class HomeMessageData(
        var id: String = "",
        var title: String = "",
        var content: String = "",
        var targetType: String = "",
        var createTime: String = ""
        )
}
