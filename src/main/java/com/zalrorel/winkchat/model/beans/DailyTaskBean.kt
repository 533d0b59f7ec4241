/*
 * Parcelable pair of day counts, continue_days and current_day, written and read in that order.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class DailyTaskBean(val continue_days: Int, val current_day: Int) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(continue_days)
        writeInt(current_day)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DailyTaskBean> = object : Parcelable.Creator<DailyTaskBean> {
            // The first int read becomes continue_days and the second current_day, matching
            // writeToParcel.
            override fun createFromParcel(source: Parcel) = DailyTaskBean(source.readInt(), source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<DailyTaskBean>(size)
        }
    }
}
