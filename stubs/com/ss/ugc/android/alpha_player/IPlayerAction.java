// Stands in for the AlphaPlayer library's player callbacks (com.ss.ugc.android.alpha_player), which
// no registry serves. Written from the app's BaseAudioRoomActivity, which implements it and hands it
// to its gift video view: the player reports the video size, the start and the end of a play.
package com.ss.ugc.android.alpha_player;

import com.ss.ugc.android.alpha_player.model.ScaleType;

public interface IPlayerAction {
    void onVideoSizeChanged(int videoWidth, int videoHeight, ScaleType scaleType);

    void startAction();

    void endAction();
}
