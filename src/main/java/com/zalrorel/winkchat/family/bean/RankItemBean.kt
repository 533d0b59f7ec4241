/*
 * Parcelable rank entry that pairs a SimpleFamilyBean with no and score, written as the family
 * first, then no, then score.
 */
package com.zalrorel.winkchat.family.bean

import android.os.Parcel
import android.os.Parcelable

class RankItemBean(
        val family: SimpleFamilyBean,val no:Int,val score: Long
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        family.writeToParcel(dest,0)
        dest.writeInt(no)
        dest.writeLong(score)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<RankItemBean> {
        override fun createFromParcel(source: Parcel?): RankItemBean {
            // Kotlin evaluates arguments left to right, so the nested family is read before no and
            // score, which matches the write order.
            return RankItemBean(SimpleFamilyBean.CREATOR.createFromParcel(source),source!!.readInt(),source!!.readLong())
        }

        override fun newArray(size: Int): Array<RankItemBean?> {
            return arrayOfNulls<RankItemBean>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RankItemBean> = Creator()
    }

}
