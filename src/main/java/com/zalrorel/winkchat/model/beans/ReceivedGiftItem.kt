/*
 * Parcelable placeholder whose only parcel content is one int marker: writeToParcel always writes
 * 1, and the Creator returns a new instance when the int it reads is nonzero, otherwise null. The
 * id and n fields are fixed at 0.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class ReceivedGiftItem  : Parcelable{

    val id:Int = 0
    val n:Int = 0

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class Creator  : Parcelable.Creator<ReceivedGiftItem>{
        override fun createFromParcel(`in`: Parcel): ReceivedGiftItem? {
            return if (`in`.readInt()!=0) ReceivedGiftItem() else null
        }

        override fun newArray(size: Int): Array<ReceivedGiftItem?> {
            return arrayOfNulls(size)
        }


    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ReceivedGiftItem> = Creator()
    }
}
