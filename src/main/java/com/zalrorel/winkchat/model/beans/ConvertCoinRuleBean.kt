/*
 * Parcelable coin-to-diamond conversion rule with a text rule and a minimum, written and read in
 * the fixed order coin, diamond, rule, min.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class ConvertCoinRuleBean(val coin: Int, val diamond: Int, val rule: String, val min: Int) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(coin)
        writeInt(diamond)
        writeString(rule)
        writeInt(min)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConvertCoinRuleBean> = object : Parcelable.Creator<ConvertCoinRuleBean> {
            // rule is non-null when written, so readString()!! only throws if the parcel data is
            // out of order or from another source.
            override fun createFromParcel(source: Parcel) =
                ConvertCoinRuleBean(
                    source.readInt(),
                    source.readInt(),
                    source.readString()!!,
                    source.readInt()
                )

            override fun newArray(size: Int) = arrayOfNulls<ConvertCoinRuleBean>(size)
        }
    }
}
