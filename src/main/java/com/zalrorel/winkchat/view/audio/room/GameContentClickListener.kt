/*
 * Click handler that reveals the hidden gameContent container in the audio room and adds a
 * PlateGameFragment when no fragment tagged audioRoomGameLayout is attached. The interval is
 * passed on to OnPreventRepeatedClickListener.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.FrameLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.plate.PlateGameFragment
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

class GameContentClickListener(
   val view: View,
   time: Int,
   interval: Int,
   val activity: AudioRoomActivity
) : OnPreventRepeatedClickListener(interval) {
   override fun onPreventClick(viewP0: View?) {
      if (viewP0 == null) {
         uploadNullPointerException()
      }
      activity.findViewById<FrameLayout>(R.id.gameContent).run {
         // A tap while the container is already visible does nothing.
         if (visibility != View.VISIBLE) {
            var f = activity.supportFragmentManager.findFragmentByTag("audioRoomGameLayout")
            activity.findViewById<FrameLayout>(R.id.gameContent).visibility = View.VISIBLE
            RoomInfoManager.getInstance()?.setTurnMini(false)
            // A fragment still attached under the tag is shown again rather than replaced, and
            // commitNow applies the transaction at once, even after state is saved.
            if (f == null) {
               activity.supportFragmentManager.beginTransaction()
                  .replace(com.cuechat.voice.group.R.id.gameContent, PlateGameFragment(), "audioRoomGameLayout")
                  .commitNowAllowingStateLoss()
            }
         }
      }
   }
}
