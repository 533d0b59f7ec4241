/*
 * Mutable Parcelable diamond entry with name, icon, color, diamond count and money, written and
 * read in that fixed order.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class DiamondDetail(
    var name: String?,
    var icon: String?,
    var color: String?,
    var diamond: Int,
    var money: Int
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(name)
        writeString(icon)
        writeString(color)
        writeInt(diamond)
        writeInt(money)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiamondDetail> = object : Parcelable.Creator<DiamondDetail> {
            // The three nullable strings are passed through as read, so a null written for name,
            // icon or color comes back as null.
            override fun createFromParcel(source: Parcel) =
                DiamondDetail(source.readString(), source.readString(), source.readString(), source.readInt(), source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<DiamondDetail>(size)
        }
    }
}
