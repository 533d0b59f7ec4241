/*
 * Parcelable pair of Long values, started_at and expired_at, written and read back in the same
 * field order.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

data class VipPick(var started_at: Long = 0,var expired_at: Long = 0) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(started_at)
        dest.writeLong(expired_at)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<VipPick> {
        override fun createFromParcel(source: Parcel): VipPick {
            // Kotlin evaluates arguments left to right, so the first long read becomes started_at,
            // matching the write order.
            return VipPick(source.readLong(), source.readLong())
        }

        override fun newArray(size: Int): Array<VipPick?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VipPick> = Creator()
    }
}
