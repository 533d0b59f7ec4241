/*
 * One stage of a game as kept in RPSGame.records: stage number, stage time, the fingers played and
 * the winer string. Parceling writes only the marker 1 and rebuilds a Record with default fields,
 * so none of these values cross a parcel.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans

import android.os.Parcel
import android.os.Parcelable

class Record() : Parcelable {
    var stage: Int = 0

    var stageAt: Long = 0

    var fingers: List<String>? = null

    var winer: String? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1);
    }

    companion object CREATOR : Parcelable.Creator<Record> {
        override fun createFromParcel(parcel: Parcel): Record? {
            // A nonzero marker yields an empty Record; zero yields null.
            if (parcel.readInt() != 0) {
                return Record()
            }
            return null
        }

        override fun newArray(size: Int): Array<Record?> {
            return arrayOfNulls(size)
        }
    }
}
