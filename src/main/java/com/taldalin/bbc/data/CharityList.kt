/*
 * Serializable data holder for one charity task record; every field is a String except images,
 * whose entries pair an image string with an Int type.
 */
package com.taldalin.bbc.data

import java.io.Serializable

data class CharityList(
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
    val recordNo: String
) : Serializable {

    /**
     * Images must also be Serializable, because serializing a CharityList serializes each element
     * of its images list too.
     */
    data class Images(var image: String, var type: Int) : Serializable
}
