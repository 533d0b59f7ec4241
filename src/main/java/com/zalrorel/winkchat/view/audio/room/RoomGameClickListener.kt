/*
 * Opens the room game list dialog on a tap and dispatches the picked item, which is identified by
 * its mipmap icon id. The dialog is built from whether the user is a manager, whether a PK is
 * running and whether the plate game button is visible. Its callback dismisses the dialog, stops
 * muted users from playing some games, and then opens or triggers the chosen game.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.ludo.LudoGameFragment
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.RockPaperScissorsFragment
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.awaitOrThrow
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getFragment
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.RoomPrizeDrawActivity
import com.zalrorel.winkchat.view.audio.room.dialog.RoomGameListDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.LuckNumContent
import com.zalrorel.winkchat.view.audio.room.model.SimpleUser
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsFragment
import com.zalrorel.winkchat.view.audio.room.widget.RoomPlateGameImageView

class RoomGameClickListener(
   val view: View,
   time: Int,
   interval: Int,
   val activity: AudioRoomActivity
) : OnPreventRepeatedClickListener(interval) {

   override fun onPreventClick(viewP0: View?) {
      if (viewP0 == null) {
         uploadNullPointerException()
      }
      // These flags are read once per tap, when the dialog is created, so they reflect the room
      // state at the moment it opens.
      var userType = activity.userStyle.isManager()
      var mycurrentPking = activity.isPking
      var roomNewPlate = activity.findViewById<RoomPlateGameImageView>(R.id.plateGame)
      var isPlate = roomNewPlate.visibility == View.VISIBLE
      var mDialog = RoomGameListDialog.newInstance(userType, mycurrentPking, isPlate)
      mDialog.setCallback {
         mDialog.dismiss()
         // Only bluff and the two PK icons are gated. The current user is matched against muteList
         // by equals with a SimpleUser built from the user id alone, and a match shows a toast and
         // opens nothing.
         if (arrayOf(
               R.mipmap.bluff,
               R.mipmap.icon_pk_quit,
               R.mipmap.icon_pk_new
            ).contains(it) && RoomInfoManager.getInstance().muteList.contains(
               SimpleUser(
                  UserManager.getInstance().getUserId()
               )
            )
         ) {
            R.string.Live_BannedToPostCannotPlayGames.showToast()
            return@setCallback
         }
         when (it) {
            R.mipmap.bluff -> {
               // An already attached ChromonsFragment is not added a second time, and the dialog
               // is only dismissed again.
               if (activity.getFragment(ChromonsFragment::class.java) != null) {
                  DialogUtilKt.tryDismiss(mDialog.dialog)
                  return@setCallback
               }
               activity.findViewById<FrameLayout>(R.id.flPlugins).show = true
               activity.supportFragmentManager.beginTransaction()
                  .add(com.cuechat.voice.group.R.id.flPlugins, ChromonsFragment()).commitAllowingStateLoss()
               activity.actionEvent(
                  "click_voice_room_dice",
                  "点击对象所在页面".minus("直播间")
               )
            }

            R.mipmap.icon_lucknumber -> {
               RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(LuckNumContent().apply {
                  // nextInt(99) yields 0..98, so luckNum is 1..99; for example, a draw of 41 sends
                  // "42".
                  luckNum = (activity.random.nextInt(99) + 1).toString()
               })
            }

            R.mipmap.game_duobao -> {  //夺宝
               activity.justFirebaseEvent("Room_click_grabicon")
               // SINGLE_TOP means an instance already on top of the task is not stacked again.
               mDialog.startActivity(
                  Intent(activity, RoomPrizeDrawActivity::class.java)
                     .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
               )
            }

            R.mipmap.game_lucky_plate -> {
               activity.findViewById<View>(com.cuechat.voice.group.R.id.plateGame).performClick()
            }

            // PK
            R.mipmap.icon_pk_new, R.mipmap.icon_pk_quit -> {
               // isPking is read again here, not mycurrentPking, so the toggle follows the PK
               // state at selection time.
               if (activity.isPking) {
                  activity.showClosePkDialog()
               } else {
                  activity.showPkdialog()
               }
            }

            R.mipmap.rps_icon -> {
               (activity.findViewById<View>(R.id.rockPaperScissors)).visibility = View.VISIBLE
               activity.supportFragmentManager.beginTransaction()
                  .replace(R.id.rockPaperScissors, RockPaperScissorsFragment())
                  .commitAllowingStateLoss()
            }

            R.mipmap.ludo_game_icon -> {
               activity.main {
                  val ludo = RoomInfoManager.getInstance()
                  // Ludo info is fetched only when the game is not minimised, and a minimised game
                  // keeps the gameData already stored. If awaitOrThrow throws, the showing steps
                  // below are skipped.
                  if (!ludo.isTurnMini()) {
                     val game =
                        getIPost().getLudoInfo(activity.roomId)
                           .awaitOrThrow(activity)
                     LudoGameFragment.gameData = game.info
                  }

                  // These are the same show steps as GameContentClickListener but use the shared
                  // audioRoomGameLayout tag, so any fragment already attached under that tag stops
                  // LudoGameFragment from being added.
                  activity.findViewById<View>(com.cuechat.voice.group.R.id.gameContent).run {
                     if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                        RoomInfoManager.getInstance()?.setTurnMini(false)
                        if (activity.supportFragmentManager.findFragmentByTag("audioRoomGameLayout") == null) {
                           activity.supportFragmentManager.beginTransaction()
                              .replace(
                                 com.cuechat.voice.group.R.id.gameContent,
                                 LudoGameFragment(),
                                 "audioRoomGameLayout"
                              )
                              .commitNowAllowingStateLoss()
                        }
                     }
                  }
               }
            }
         }
      }
      // The callback is set before the dialog is shown, so it is in place before any item can be
      // picked.
      mDialog.show(activity.supportFragmentManager)
   }
}
