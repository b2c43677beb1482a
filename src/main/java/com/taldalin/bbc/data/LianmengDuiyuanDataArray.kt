/*
 * Holds one page of LianmengDuiyuanData records plus the page counters, all kept as strings.
 */
package com.taldalin.bbc.data

import java.util.ArrayList

/**
 * records and orders have no defaults, so both lists must always be passed; the other fields fall
 * back to empty.
 */
data class LianmengDuiyuanDataArray(
    val records: ArrayList<LianmengDuiyuanData>,
    val total: String="",

    val size: String="",
    val current: String="",
    val orders: ArrayList<String>,

    val optimizeCountSql: String="",
    val hitCount: String="",
    val searchCount: String="",
    val pages: String=""
){
    /**
     * Numeric-looking fields such as powerNum and teamSize are stored as text and are empty by
     * default.
     */
    data class LianmengDuiyuanData(
        val id: String="",
        val phone: String="",
        val level: String="",
       val powerNum: String="",
       val createTime: String="",
        val idAuthStatus: String="",
        val liveness: String="",
        val username: String="",
        val headerUrl: String="",
        val teamSize: String=""
    )
}
