package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class BackReceiveGiftItemBean(val item_id:Int,val num:Int):Parcelable{
    // The gift's picture, as the server sends it with the item.
    var icon: String? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in Creator: item_id, then num, then icon.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(item_id)
        dest.writeInt(num)
        dest.writeString(icon)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BackReceiveGiftItemBean> = Creator()
    }

    class Creator : Parcelable.Creator<BackReceiveGiftItemBean> {
        /**
         * Arguments are evaluated left to right, so the first readInt fills item_id.
         */
        override fun createFromParcel(source: Parcel): BackReceiveGiftItemBean = BackReceiveGiftItemBean(source.readInt(),source.readInt()).also { it.icon = source.readString() }
        override fun newArray(size: Int): Array<BackReceiveGiftItemBean?> {
           return arrayOfNulls(size)
        }

    }
}
