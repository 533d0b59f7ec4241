/*
 * Maps the integer game state codes 1 to 5 onto enum constants, using a SparseArray index built on
 * the first typeValueOf call and reused by every later call.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans

import android.util.SparseArray

/**
 * Function:游戏状态
 */
enum class RPSGameState(var state: Int) {
    Init(1),
    Play(2),
    Done(3),
    Anew(4),
    Over(5);

    companion object {
        private lateinit var array: SparseArray<RPSGameState>
        fun typeValueOf(state: Int): RPSGameState {
            if (!::array.isInitialized) {
                array = SparseArray()
                val allStates = RPSGameState.values()
                val count = allStates.size
                for (index in 0 until count) {
                    val t = allStates[index]
                    array.put(t.state, t)
                }
            }
            // Codes outside 1 to 5, such as the default 0 held by RPSGame.state, have no entry in
            // the table.
            return array.get(state)
        }
    }
}
