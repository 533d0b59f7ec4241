/*
 * Parcelable holder of an Int state and three Long values, started_at, expired_at and picked_at.
 * All four are written in declaration order and rebuilt by its Creator.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

data class VipPickState(var state: Int = 0, var started_at: Long = 0, var expired_at: Long = 0,
                        var picked_at: Long = 0) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This write order is the contract with createFromParcel, and reordering either side
        // shifts every field.
        dest.writeInt(state)
        dest.writeLong(started_at)
        dest.writeLong(expired_at)
        dest.writeLong(picked_at)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<VipPickState> {
        override fun createFromParcel(source: Parcel): VipPickState {
            // Reads run left to right, one int then three longs, which mirrors writeToParcel.
            return VipPickState(source.readInt(), source.readLong(), source.readLong(), source.readLong())
        }

        override fun newArray(size: Int): Array<VipPickState?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VipPickState> = Creator()
    }
}
