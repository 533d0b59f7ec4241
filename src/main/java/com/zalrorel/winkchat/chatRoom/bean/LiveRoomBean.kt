/*
 * Adds agora and lang to a room item and makes it Parcelable. writeToParcel stores only the int 1.
 * CREATOR builds a new default instance when that int is non-zero and null when it is 0, so field
 * values are not carried through.
 */
package com.zalrorel.winkchat.chatRoom.bean

import android.os.Parcel
import android.os.Parcelable
import com.zalrorel.winkchat.model.beans.RoomListItem

class LiveRoomBean : RoomListItem(), Parcelable {

    var agora: Boolean = true
    var lang:String = ""

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<LiveRoomBean?> {
        override fun createFromParcel(parcel: Parcel): LiveRoomBean? {
            if (parcel.readInt() != 0) {
                return LiveRoomBean()
            } else {
                return null
            }
        }

        override fun newArray(size: Int): Array<LiveRoomBean?> {
            return arrayOfNulls(size)
        }
    }
}
