/*
 * Data classes holding one page of asset records: AssetList optionally wraps an Asset page, whose
 * records list holds AssetListData entries.
 */
package com.taldalin.bbc.data

/**
 * info is nullable, so callers must check it before reading records.
 */
data class AssetList(
    val info: Asset?
){
    /**
     * Paging counters are strings; pages is the only non-null one, and records is a non-null
     * mutable list.
     */
    data class Asset(
        val records:ArrayList<AssetListData>,
        val total:String?,
        val size:String?,
        val current:String?,
        val orders:ArrayList<String>?,
        val optimizeCountSql:String?,
        val hitCount:String?,
        val searchCount:String?,
        val pages:String
    ){
        /**
         * Each entry links a source uid and type to a destination uid and type, with every value
         * kept as a string.
         */
        data class AssetListData(
            val id:String,
            val fromUid:String,
            val fromType:String,//资产类型 货币
            val fromBalance:String,
            val toUid:String,
            val toType:String,
            val amount:String,//生成资产
            val meta:String,//摘要
            val scene:String,
            val refType:String,
            val refId:String,
            val opUid:String,
            val opIp:String,
            val ctime:String,//时间
            val mtime:String,
            val fingerprint:String,
            val status:String

        )
    }
}
