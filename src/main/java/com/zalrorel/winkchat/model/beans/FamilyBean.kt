/*
 * Holds a short family record of id, name, no, role and lvl, and moves it through an Android
 * Parcel. Strings and ints are written and read back in the same fixed order, and the CREATOR
 * companion rebuilds instances from that data.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

data class FamilyBean(
    val fid:String?=null,
    val name:String?=null,
    val no:Int=0,
    var role:Int=0,
    val lvl: Int = 0) : Parcelable {
    /**
     * Reads fid, name, no, role and lvl in the order writeToParcel writes them, and reordering
     * either side corrupts the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fid)
        parcel.writeString(name)
        parcel.writeInt(no)
        parcel.writeInt(role)
        parcel.writeInt(lvl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FamilyBean> {
        override fun createFromParcel(parcel: Parcel): FamilyBean {
            return FamilyBean(parcel)
        }

        override fun newArray(size: Int): Array<FamilyBean?> {
            return arrayOfNulls(size)
        }
    }


}
