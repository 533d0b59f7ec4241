/*
 * Sends the chat room's seat and microphone requests through iPost, running each request on the IO
 * scheduler and delivering the NetResult callbacks on the Android main thread, where toasts are
 * shown. Five of the calls share the flag field as one in-flight guard. Each of those five returns
 * at once while flag is set, sets it before subscribing, and clears it in onSuccess or onError.
 * upMicr and inviteUp skip that guard and instead wrap their request between showLoading and a
 * dismissLoading in onComplete.
 */
package com.zalrorel.winkchat.chatRoom

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.AudienceAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import io.agora.rtc.models.UserInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object NetInterfaceUtils {


  /**
   * Shared busy guard for lockMicr, unlockMicr, muteMic, unmuteMic and downMic. While it is true,
   * a call to any of those five is dropped silently, not queued. It is a plain var with no
   * synchronization; the callbacks that clear it run on the main thread.
   */
  var flag = false
  /**
   * 锁麦
   * @param roomId String
   * @param index Int
   */
  fun lockMicr(roomId: String, index: Int, activity: AudienceAudioRoomActivity) {
    if (flag) return
    flag = true
    iPost.lockMicr(roomId, index)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : NetResult<Boolean>(activity) {
        override fun onSuccess(result: Boolean) {
          // The toast appears only for a true result, but a false result still clears the guard
          // below.
          if (result) {
            activity.showCustomToast(activity.getString(R.string.Live_DoSuccess))
          }
          flag = false
        }

        // Clears the guard before delegating, so a failed lock does not block later seat calls.
        // This handler passes NetResult's return value through, while the other onError handlers
        // here return false.
        override fun onError(code: Int, t: Throwable): Boolean {
          flag = false
          return super.onError(code, t)
        }
      })

  }

  /**
   *
   *解锁麦位
   * @param roomId String
   * @param index Int
   */
  fun unlockMicr(roomId: String, index: Int, activity: AudienceAudioRoomActivity) {
    if (flag) return
    flag = true
    iPost.unlockMicr(roomId, index)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : NetResult<Boolean>(activity) {

        override fun onSuccess(result: Boolean) {
          if (result) {
            activity.showCustomToast(activity.getString(R.string.Live_DoSuccess))
          }
          flag = false
        }

        override fun onError(code: Int, t: Throwable): Boolean {
          super.onError(code, t)
          flag = false
          return false
        }
      })
  }

  /**
   * 关麦
   * @param roomId String
   * @param index Int
   * @param activity BaseActivity
   */
  fun muteMic(roomId: String, index: Int, activity: BaseActivity) {
    if (flag) return
    flag = true
    iPost.muteMic(roomId, index).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : NetResult<Int>(activity) {
        // Any Int result counts as success; the value itself is never inspected.
        override fun onSuccess(result: Int) {
          activity.showCustomToast(activity.getString(R.string.Live_MicPhoneClose))
          flag = false

        }

        override fun onError(code: Int, t: Throwable): Boolean {
          super.onError(code, t)
          dismissLoading()
          flag = false
          return false
        }

      })
  }

  /**
   * 开麦
   * @param roomId String
   * @param index Int
   * @param activity BaseActivity
   */
  fun unmuteMic(roomId: String, index: Int, activity: BaseActivity) {
    if (flag) return
    flag = true
    iPost.unmuteMic(roomId, index).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : NetResult<Boolean>(activity) {
        override fun onSuccess(result: Boolean) {
          if (result) {
            activity.showCustomToast(activity.getString(R.string.Live_MicPhoneOpen))
          }
          flag = false
        }

        override fun onError(code: Int, t: Throwable): Boolean {
          super.onError(code, t)
          flag = false
          return false

        }
      })
  }


  /**
   * 下麦
   * @param roomId String
   * @param uid String
   * @param activity BaseActivity
   */
  fun downMic(roomId: String, uid: String, activity: BaseActivity) {
    if (flag) return
    flag = true
    // Looks up the RTC uid for the account string uid and stores it in info. If rtcEngine is null,
    // the lookup is skipped and info.uid keeps the default of a new UserInfo, which is still sent.
    val rtcEngine = RtcCapabilitiesManager.rtcEngine
    val info = UserInfo()
    rtcEngine?.getUserInfoByUserAccount(uid, info)
    iPost.downMicr(roomId, uid, info.uid)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : NetResult<Boolean>(activity) {

        override fun onSuccess(result: Boolean) {
          if (result) {
            activity.showCustomToast(activity.getString(R.string.Live_DoSuccess))
          }
          flag = false
        }

        override fun onError(code: Int, t: Throwable): Boolean {
          super.onError(code, t)
          flag = false
          return false
        }

      })
  }


  /**
   * 上麦
   * @param roomId String
   * @param index Int
   * @param activity BaseActivity
   */
  fun upMicr(roomId: String, index: Int, activity: BaseActivity) {
    // An empty roomId returns before loading is shown. Any other roomId must parse as Int, since
    // toInt throws on non-numeric text.
    if (roomId.isEmpty()) return
    showLoading(activity)
    val reqId = roomId.toInt()
    iPost.upMick(reqId, index).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : NetResult<Boolean>(activity) {

        override fun onSuccess(result: Boolean) {
          // On success only a Firebase event is logged, whatever the Boolean result, and no toast
          // is shown.
          justFirebaseEvent(
            activity,
            "Enter_mic_success"
          )
        }

        override fun onComplete() {
          super.onComplete()
          dismissLoading()
        }
      })
  }

  /**
   * 邀请上麦
   * @param roomId String
   * @param user_id String
   * @param activity BaseActivity
   * @param invitePosition Int
   * @param position Int
   * @param callBack Function2<Boolean, String, Unit>?
   */
  fun inviteUp(
    roomId: String,
    user_id: String,
    activity: BaseActivity,
    invitePosition: Int,
    position: Int = -1,
    callBack: ((flag: Boolean, user_id: String) -> Unit)? = null
  ) {
    showLoading(activity)
    iPost.inviteUp(roomId, user_id, invitePosition).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : NetResult<Boolean>(activity) {
        override fun onSuccess(result: Boolean) {
          if (result) {
            showToast(R.string.Invite_SuccessWaitingForAccept)
            // The callback runs only for a true result, a non-null callBack and a position of at
            // least 0. With the default position -1 it is never invoked, even if a callback is
            // passed. invitePosition, not position, is what the server receives.
            if (callBack != null && position >= 0) callBack.invoke(true, user_id)
          }

        }

        override fun onComplete() {
          super.onComplete()
          dismissLoading()
        }
      })
  }
}
