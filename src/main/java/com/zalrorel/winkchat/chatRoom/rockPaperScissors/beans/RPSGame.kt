/*
 * Mutable snapshot of a game: players, stage timing, per-stage Record entries and ante, plus
 * gameState, which maps the raw state code through RPSGameState.typeValueOf. Parceling carries
 * only a marker int, so an unparceled copy has default field values.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans

import android.os.Parcel
import android.os.Parcelable
import com.zalrorel.winkchat.model.beans.JoinPlayer

class RPSGame() : Parcelable {
    var players: List<@JvmSuppressWildcards JoinPlayer>? = null // fastjson fills no "? extends" list

    var state: Int = 0

    var at: Long = 0

    var stage: Int = 0

    var boutId: Long = 0

    var stageAt: Long = 0

    var stageRemain: Long = 0

    var rebouter: String? = null

    var records: List<Record>? = null
    var ante = 0

    val gameState: RPSGameState
        get() = RPSGameState.typeValueOf(this.state)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1);
    }

    companion object CREATOR : Parcelable.Creator<RPSGame> {
        override fun createFromParcel(parcel: Parcel): RPSGame? {
            // writeToParcel always writes 1, so this yields a fresh default instance; a zero
            // marker gives null.
            if (parcel.readInt() != 0) {
                return RPSGame()
            }
            return null
        }

        override fun newArray(size: Int): Array<RPSGame?> {
            return arrayOfNulls(size)
        }
    }
}
