package com.taldalin.bbc.data

//转出要求的类
data class AssetZhuanchu(
    val commissionRatio: String,//手续费比例
    val auditLimit: String,//审核值
    val directUserNumLimit: String,//直荐人数
    val cashBeliefCardLimit: String,//信任卡限额
    val min:String,//最小值
    val max:String,//最大值
    val strokeCountHourLimit:String,//每小时累计次数
    val strokeCountDailyLimit:String//日累计次数
)
