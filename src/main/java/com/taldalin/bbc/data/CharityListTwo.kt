package com.taldalin.bbc.data

import java.io.Serializable

/**
 * Implements Serializable, so Java serialization of an instance also reaches the nested list
 * entries, images and backgrounds, which are Serializable too. Every field in mList
 * is a non-null String, so a missing value must arrive as a string, not null.
 */
class CharityListTwo(var list: List<mList>,var background:List<Background>):Serializable{
    /*一条数据*/
    data class mList(
        val canUse: String,
        val canUseDays: String,
        val createTime: String,
        val duration: String,
        val id: String,
        val instruction: String,
        val reward: String,
        val status: String,
        val taskInterval: String,
        val title: String,
        val userStatus: String,
        val userId: String,
        val charityTaskId: String,
        val updateTime: String,
        val checkTime: String,
        val checkMessage: String,
        val images: List<Images>,
        val endDay: String,
        val pageNum: String,
        val pageSize: String,
        val recordNo: String,
        val recordId: String
    ) : Serializable {
        /*图片集*/
        data class Images(
            var image: String,
            var type: Int
        ) : Serializable
    }
    /*背景图*/
    data class Background(
        var id: Int,
        var type: Int,
        var image: String
    ) : Serializable

}
