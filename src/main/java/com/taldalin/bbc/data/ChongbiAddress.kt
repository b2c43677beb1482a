/*
 * Wraps one optional address record whose three string fields may each be null.
 */
package com.taldalin.bbc.data

data class ChongbiAddress(val info:Address?){
    data class Address(
        val address: String?,
        val contractAddress: String?,
        val contractPrecision: String?
    )
}
