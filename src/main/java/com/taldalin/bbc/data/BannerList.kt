/*
 * Holds a list of banner entries whose fields, even id and sort, are all strings.
 */
package com.taldalin.bbc.data

data class BannerList(
    val list: List<mList>
) {
    data class mList(
        val createTime: String,
        val id: String,
        val imgUrl: String,
        val sort: String,
        val title: String,
        val type: String,
        val updateTime: String
    )
}
