/*
 * Wraps a list of per-coin wallet balances in two nested holders, reached through info and then
 * cashWalletList.
 */
package com.taldalin.bbc.data

import java.util.ArrayList

data class MyAssetInfo(
    val info:MyAssetData

){
    data class MyAssetData(

        val cashWalletList:ArrayList<CashWalletListData>

    ){
        /**
         * No field has a default, and the balances stay strings.
         */
        data class CashWalletListData(

            val coinSymbol: String,//货种名称
            val normalBalance: String,//可用余额
            val lockBalance: String,
            val totalCNY: String

  )

    }
}
