/*
 * Holds an immutable day count and signed flag that round-trip through a Parcel as two ints.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class SignItemBean(val days: Int, val signed: Boolean)  :Parcelable{

    override fun describeContents(): Int {
       return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(days)
        // The flag travels as 1 or 0, and the Creator turns any nonzero int back into true; days
        // must be read first, mirroring this write order.
        parcel.writeInt(if (signed) 1 else 0)
    }

    class Creator  : Parcelable.Creator<SignItemBean>{
        override fun createFromParcel(`in`: Parcel): SignItemBean {
            return SignItemBean(`in`.readInt(),`in`.readInt()!=0)
        }

        override fun newArray(size: Int): Array<SignItemBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SignItemBean> = Creator()
    }
}
