/*
 * Holds the same two balance strings under the same JSON names, with its own Parcelable form so
 * instances can be bundled and rebuilt.
 */
package com.taldalin.bbc.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SystemMessageData(
    @SerializedName("totalBalanceSymbol")
    val totalBalanceSymbol: String = "",
    @SerializedName("totalBalance")
    val totalBalance: String = ""
):Parcelable{
    /**
     * Order must match writeToParcel, symbol first and then balance; a null string read back fails
     * the !! assertion.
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

    companion object CREATOR : Parcelable.Creator<SystemMessageData> {
        override fun createFromParcel(parcel: Parcel): SystemMessageData {
            return SystemMessageData(parcel)
        }

        override fun newArray(size: Int): Array<SystemMessageData?> {
            return arrayOfNulls(size)
        }
    }
}
