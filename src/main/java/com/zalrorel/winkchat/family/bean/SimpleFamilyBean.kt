/*
 * Parcelable family summary written and read as two ints, three strings and a long, always in the
 * same order. RankItemBean places this data at the start of its own parcel data.
 */
package com.zalrorel.winkchat.family.bean

import android.os.Parcel
import android.os.Parcelable

class SimpleFamilyBean(
        val no: Int,val lvl: Int,val icon: String,val fid: String,val name: String,val score: Long
): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(no)
        dest.writeInt(lvl)
        dest.writeString(icon)
        dest.writeString(fid)
        dest.writeString(name)
        dest.writeLong(score)
    }

    override fun describeContents(): Int =0

    class Creator : Parcelable.Creator<SimpleFamilyBean> {
        override fun createFromParcel(source: Parcel?): SimpleFamilyBean {
            // Each string is asserted non-null, so a parcel holding a null icon, fid or name
            // throws a NullPointerException instead of building the bean.
            return SimpleFamilyBean(source!!.readInt(),source!!.readInt(),source!!.readString()!!,source!!.readString()!!,source!!.readString()!!,source!!.readLong())
        }

        override fun newArray(size: Int): Array<SimpleFamilyBean?> {
            return arrayOfNulls<SimpleFamilyBean>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleFamilyBean> = Creator()
    }
}
