/*
 * Base for audio room plugin fragments: they remove themselves from their host activity and read
 * the room activity and room id from shared lookups.
 */
package com.zalrorel.winkchat.view.audio.room.plugin

import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.fragment.NewBaseFragment

/**
 * @Desc: 语音房插件
 */
abstract class PluginFragment : NewBaseFragment(), AudioRoomPlugin {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    open fun finishFragment() {
        val fragmentActivity = activity
        // Does nothing when detached; commitAllowingStateLoss also permits removal after state is
        // saved.
        fragmentActivity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    val audioRoomActivity: AudioRoomActivity? get() {
        val activity = AppManager.getAppManager().findActivity(AudioRoomActivity::class.java)
        return activity as? AudioRoomActivity
    }

    val roomId: Int get() {
        // Yields 0 when no room info is loaded.
        return RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: 0
    }
}
