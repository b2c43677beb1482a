/*
 * Carries a balance symbol and amount as strings, filled from JSON under the Gson names given and
 * passed between Android components as a Parcelable.
 */
package com.taldalin.bbc.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RenwuJiluData(
    @SerializedName("totalBalanceSymbol")
    val totalBalanceSymbol: String = "",
    @SerializedName("totalBalance")
    val totalBalance: String = ""
):Parcelable{
    /**
     * Reads fields in the same order writeToParcel writes them; the !! throws if either string was
     * written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(totalBalanceSymbol)
        parcel.writeString(totalBalance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RenwuJiluData> {
        override fun createFromParcel(parcel: Parcel): RenwuJiluData {
            return RenwuJiluData(parcel)
        }

        override fun newArray(size: Int): Array<RenwuJiluData?> {
            return arrayOfNulls(size)
        }
    }
}
