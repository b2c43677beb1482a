/*
 * Holds a list of card records whose values, prices and flags included, are all Strings that
 * default to empty.
 */
package com.taldalin.bbc.data

import java.util.ArrayList

/**
 * Only levelArray has no default, so each HomeCardsData must be given that list explicitly.
 */
data class HomeCardsDataList(var data:ArrayList<HomeCardsData>) {
    //首页节能电卡
    data class HomeCardsData(
        var cardName: String = "",
        var id: String = "",
        var earningCycle: String = "",
        var price: String = "",
        var dailyEarning: String = "",
        var releaseCycle: String = "",
        var maxHold: String = "",
        var energyValue: String = "",
        var createTime: String = "",
        var needAuth: String = "",
        var status: String = "",
        var levelArray: ArrayList<String>,
        var userLevel: String = "",
        var userBalance: String = "",
        var userHold: String = ""
        )
}
