/*
 * Describes a room PK and its players, and moves both through an Android Parcel. RoomPk writes
 * type, timeout and voted_id, then an optional player block, then endTime and winteam. Its Creator
 * reads the fields back in exactly that order, so any change on one side must be mirrored on the
 * other. Each RoomPKPlayer is written and read inside the same parcel through its own
 * writeToParcel and CREATOR. RoomPkLeave and RoomPkEnter carry only a user id.
 */
package com.zalrorel.winkchat.view.audio.room.model

import android.os.Parcel
import android.os.Parcelable
import com.zalrorel.winkchat.model.beans.ReceivedGiftItem
import com.zalrorel.winkchat.model.beans.UserInfo

data class RoomPk(var type: Int = 0, var timeout: Int = -1, var voted_id: String? = null,
                  var players: MutableList<RoomPKPlayer?>? = null, var endTime: Long = 0,
                  var winteam: Int = 0) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(timeout)
        parcel.writeString(voted_id)
        // Each player is preceded by a presence flag so null entries survive the round trip
        players?.let {
            // For example, a list [p, null] is written as 1, 2, 1, then p's fields, then 0; a null
            // list is written as a single 0.
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach {
                if (it != null) {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } ?: run { parcel.writeInt(0) }
        // These fields follow the variable-length player block, so the reader must consume the
        // whole list before reading them.
        parcel.writeLong(endTime)
        parcel.writeInt(winteam)
    }

    class Creator : Parcelable.Creator<RoomPk> {
        override fun createFromParcel(parcel: Parcel): RoomPk {
            val type = parcel.readInt()
            val timeout = parcel.readInt()
            val voted_id = parcel.readString()
            // A leading 0 gives a null list, which stays distinct from an empty list written as
            // flag 1 and size 0.
            val players = let {
                val flag = parcel.readInt()
                if (flag != 0) {
                    val size = parcel.readInt()
                    run {
                        val list = ArrayList<RoomPKPlayer?>(size)
                        var index = 0
                        while (index != size) {
                            // A nonzero presence flag means a player's fields follow inline; they
                            // are read through RoomPKPlayer.CREATOR to match the writeToParcel
                            // call on the writing side.
                            list.add(if (parcel.readInt() != 0) RoomPKPlayer.CREATOR.createFromParcel(parcel) else null)
                            index++
                        }
                        list
                    }
                } else {
                    null
                }
            }
            val endTime = parcel.readLong()
            val winteam = parcel.readInt()
            return RoomPk(type, timeout, voted_id, players, endTime, winteam)
        }

        override fun newArray(size: Int): Array<RoomPk?> {
            return arrayOfNulls<RoomPk>(size)
        }
    }

    data class RoomPKPlayer(var user: UserInfo? = null, var score: Int = 0, var team: Int = 0,
                            var time: Long = 0, var left: Boolean = false,
                            var gift: MutableList<ReceivedGiftItem>? = null, var pkLevel: Int = 0,
                            var pkLoop: String? = null) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeParcelable also records the class name, so the reader needs a class loader; the
            // Creator passes RoomPKPlayer's loader.
            parcel.writeParcelable(user, flags)
            parcel.writeInt(score)
            parcel.writeInt(team)
            parcel.writeLong(time)
            // A Boolean has no direct write here, so it is stored as 1 or 0 and read back as
            // nonzero.
            parcel.writeInt(if (left) 1 else 0)
            // writeTypedList writes a length, or -1 for a null list, before the items;
            // createTypedArrayList turns -1 back into null.
            parcel.writeTypedList(gift)
            parcel.writeInt(pkLevel)
            parcel.writeString(pkLoop)
        }

        class Creator : Parcelable.Creator<RoomPKPlayer> {
            override fun createFromParcel(parcel: Parcel): RoomPKPlayer {
                // Arguments are evaluated left to right, so the reads follow the write order:
                // user, score, team, time, left, gift, pkLevel, pkLoop.
                return RoomPKPlayer(parcel.readParcelable(RoomPKPlayer::class.java.classLoader),
                        parcel.readInt(), parcel.readInt(), parcel.readLong(), parcel.readInt() != 0,
                        parcel.createTypedArrayList(ReceivedGiftItem.CREATOR), parcel.readInt(), parcel.readString())
            }

            override fun newArray(size: Int): Array<RoomPKPlayer?> {
                return arrayOfNulls<RoomPKPlayer>(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RoomPKPlayer> = Creator()
        }
    }


    class RoomPkLeave(val userId: String)

    class RoomPkEnter(val userId: String)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoomPk> = Creator()
    }
}
