/*
 * Parcelable holder of four gift totals, today, week, month and last month, written as four ints
 * in that order and read back positionally by the nested Creator.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class MyCoinBillBean (
        val today: Int, // 今日礼物
        val week: Int,  // 本周礼物
        val month: Int, // 本月礼物
        val last_month: Int // 上月礼物
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(today)
            writeInt(week)
            writeInt(month)
            writeInt(last_month)
        }
    }


    class Creator : Parcelable.Creator<MyCoinBillBean> {

        override fun newArray(size: Int): Array<MyCoinBillBean?> = arrayOfNulls(size)

        /**
         * Arguments map to today, week, month and last_month purely by read order, so reordering
         * writeToParcel silently swaps the totals.
         */
        override fun createFromParcel(source: Parcel): MyCoinBillBean = MyCoinBillBean(
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt()
        )
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
