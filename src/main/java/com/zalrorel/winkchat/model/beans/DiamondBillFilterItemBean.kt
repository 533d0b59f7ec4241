/*
 * Parcelable filter option with a type code and display name, both written and read as strings,
 * typ first.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class DiamondBillFilterItemBean(val typ: String, val name: String) : Parcelable {

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(typ)
        writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiamondBillFilterItemBean> = object : Parcelable.Creator<DiamondBillFilterItemBean> {
            // Both strings are required, so a null read from the parcel throws instead of building
            // the bean.
            override fun createFromParcel(source: Parcel): DiamondBillFilterItemBean = DiamondBillFilterItemBean(source.readString()!!, source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<DiamondBillFilterItemBean>(size)
        }
    }
}
