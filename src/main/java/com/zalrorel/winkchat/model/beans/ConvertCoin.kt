/*
 * Parcelable pair of coin and diamond amounts; both are written and read as ints in the same
 * order, coin then diamond.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class ConvertCoin(val coin: Int, val diamond: Int) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(coin)
        writeInt(diamond)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConvertCoin> = object : Parcelable.Creator<ConvertCoin> {
            // Reads are positional, so swapping the two readInt calls would swap coin and diamond.
            override fun createFromParcel(source: Parcel) =
                ConvertCoin(
                    source.readInt(),
                    source.readInt()
                )

            override fun newArray(size: Int) = arrayOfNulls<ConvertCoin>(size)
        }
    }
}
