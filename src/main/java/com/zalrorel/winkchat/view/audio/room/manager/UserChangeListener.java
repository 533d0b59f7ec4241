/*
 * Callback for room user changes: the chat room being killed, a user's style changing, and a new
 * link state.
 */
package com.zalrorel.winkchat.view.audio.room.manager;

import com.zalrorel.winkchat.view.audio.room.model.LinkState;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle;

public interface UserChangeListener {

    void onKillChatRoom();

    void userStyleChange(RoomUserStyle roomUserStyle);

    void onAudioChange(LinkState requesting);
}
