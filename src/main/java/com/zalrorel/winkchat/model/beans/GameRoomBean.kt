/*
 * Parcelable holder of a room_id whose parcel form is a single int marker, rebuilt by the nested
 * Creator exposed as the static CREATOR field.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class GameRoomBean() : Parcelable {
    var room_id: Int = 0

    override fun describeContents(): Int = 0

    // Only a presence marker is written; room_id is not parcelled
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<GameRoomBean> {
        override fun newArray(size: Int): Array<GameRoomBean?> = arrayOfNulls(size)

        /**
         * A nonzero marker yields a fresh GameRoomBean with default fields; zero yields null.
         */
        override fun createFromParcel(source: Parcel): GameRoomBean? =
                if (source.readInt() != 0) GameRoomBean() else null
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
