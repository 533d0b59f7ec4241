package com.zalrorel.winkchat.view.audio.room.callback

import android.util.Pair
import com.zalrorel.winkchat.view.audio.room.model.Balance

/**
 * Result of leaving a room. code -1 is a failed exit; data holds the room's balance or the error.
 */
interface LeaveRoomListener {
    fun onLeaveRoomResult(code: Int, data: Pair<Balance?, Throwable?>?)
}
