/*
 * Base for room list fragments; subclasses must implement removeRoom to drop a room by its id.
 */
package com.zalrorel.winkchat.chatRoom

import com.zalrorel.winkchat.view.fragment.NewBaseFragment

abstract class BaseRoomListFragment : NewBaseFragment() {

    abstract fun removeRoom(roomId : Int)

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
