/*
 * Lists the room event kinds as enum constants, each with a declared number that is stored as
 * eventValue after adding 1000. typeOfValue turns a received event value back into its constant.
 * It does this through a SparseArray keyed on those offset values, built on the first lookup and
 * reused afterwards.
 */
package com.zalrorel.winkchat.view.audio.room.model

import android.util.SparseArray

enum class AppRoomEvent(eventValue: Int) {

    wait(0),
    cancelWait(1),
    sit(2),
    stand(3),
    expression(4),
    lockMic(5),
    muteMic(6),

    imShowGift(7),
    gift(8),
    enter(9),
    leave(10),
    edited(11),
    modeUpdated(12),
    bgUpdated(13),
    kick(14),
    pkstart(15),
    pkclose(16),
    pkvote(17),
    wheelWinner(19),

    tagMic(20),
    toggleMiccharm(21),
    miccharmUpdated(22),
    toggleSilent(23),
    fudai(24),
    imShowLuckyBag(25),
    showRank(26),
    turntableInfo(27),
    turntableJoin(28),
    turntableStart(29),
    turntableCancel(30),
    vipSeatState(31),
    luckNum(32),
    userdatamodify(33),
    ludoGameInfo(34),
    ludoGameJoin(35),
    ludoGameStart(36),
    ludoGameCancel(37),
    ludoGameLeft(38),
    ludoGameWin(39);


    val eventValue: Int

    companion object {

        /**
         * Stays null until the first typeOfValue call fills it with one entry per constant.
         */
        var map: SparseArray<AppRoomEvent>? = null

        @JvmStatic
        fun typeOfValue(eventValue: Int): AppRoomEvent? {
            // Lazily builds the lookup from event value to enum constant
            if (map == null) {
                val events = AppRoomEvent.values()
                map = SparseArray(events.size)
                for (event in events) {
                    map!!.put(event.eventValue, event)
                }
            }
            // Keys are the offset values, so typeOfValue(1002) returns sit, while typeOfValue(2)
            // or any unused value returns null.
            return map!![eventValue]
        }
    }

    init {
        // Every stored value is the declared number plus 1000; for example, sit(2) gets 1002 and
        // ludoGameWin(39) gets 1039.
        this.eventValue = eventValue + 1000
    }
}
