/*
 * Holds one card record, keeping every value as text except the integer level list.
 */
package com.taldalin.bbc.data

/**
 * Equality and copy cover all fourteen fields.
 */
data class MyFaithCard(
    val cardName: String,
    val count: String,
    val createTime: String,
    val dailyEarning: String,
    val earningCycle: String,
    val energyValue: String,
    val id: String,
    val levelArray: List<Int>,
    val maxHold: String,
    val needAuth: String,
    val price: String,
    val releaseCycle: String,
    val status: String,
    val image: String
)
