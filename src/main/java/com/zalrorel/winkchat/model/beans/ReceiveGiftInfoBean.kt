/*
 * Holds a received-gift record: sender and recipient ids and names, gift id, name and amount. It
 * is Parcelable, and the write and read sides must use the same field order and types because a
 * parcel is read back by position.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class ReceiveGiftInfoBean(
    val from_id: String,
    val from_name: String,
    val to_id: String,
    val to_name: String,
    val gift_id: Int,
    val name: String,
    val amount: Int
):Parcelable {
    /**
     * There are no file descriptors among the fields, so no flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.from_id)
        parcel.writeString(this.from_name)
        parcel.writeString(this.to_id)
        parcel.writeString(this.to_name)
        parcel.writeInt(this.gift_id)
        parcel.writeString(this.name)
        parcel.writeInt(this.amount)
    }

    class Creator : Parcelable.Creator<ReceiveGiftInfoBean> {
        override fun createFromParcel(parcel: Parcel): ReceiveGiftInfoBean {
            // Fields are read in exactly the order writeToParcel wrote them. A null string fails
            // its !! check and throws.
            return ReceiveGiftInfoBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(i: Int): Array<ReceiveGiftInfoBean?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiveGiftInfoBean> = Creator()
    }
}
