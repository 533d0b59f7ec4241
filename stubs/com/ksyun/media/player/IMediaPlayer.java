// Stands in for the KSYun player's callback interface (com.ksyun.media.player), a video player that
// no registry serves. Written from the app's calls: the listeners it sets on KSYTextureView and the
// few calls it makes on the player handed to them.
package com.ksyun.media.player;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        /** what and extra are the platform player's error codes; true means handled. */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    void seekTo(long msec);

    int getVideoWidth();

    int getVideoHeight();

    MediaInfo getMediaInfo();
}
