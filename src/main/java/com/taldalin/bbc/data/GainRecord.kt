/*
 * Holds gain records plus total and totalIncome; these and every record field are strings.
 */
package com.taldalin.bbc.data

data class GainRecord(
        val data: List<DataX>,
        val total: String,
        val totalIncome: String
) {
    /**
     * Has the same fields as EarnChart.mList plus getType and receiveTime, but id is a String
     * here.
     */
    data class DataX(
            val createTime: String,
            val getType: String,
            val id: String,
            val income: String,
            val incomeTime: String,
            val isPause: String,
            val rabbitAck: String,
            val rabbitStataus: String,
            val receiveTime: String,
            val recordId: String,
            val status: String,
            val userId: String
    )
}
