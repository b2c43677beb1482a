/*
 * Holds earnings chart data: a list of income entries, a total income string and an integer level.
 */
package com.taldalin.bbc.data

data class EarnChart(
    val list: List<mList>,
    val totalIncome: String,
    val level:Int
    ) {
    /**
     * One income entry; all of its fields except id are strings.
     */
    data class mList(
        val createTime: String,
        val id: Int,
        val income: String,
        val incomeTime: String,
        val isPause: String,
        val rabbitAck: String,
        val rabbitStataus: String,
        val recordId: String,
        val status: String,
        val userId: String
    )
}
