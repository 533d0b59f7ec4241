// Part of the stand-in for the AlphaPlayer library (com.ss.ugc.android.alpha_player): how a gift
// video is fitted into its view, as reported to IPlayerAction.onVideoSizeChanged.
package com.ss.ugc.android.alpha_player.model;

public enum ScaleType {
    /** Stretched to fill the view. */
    ScaleToFill,
    /** Whole video shown, centred. */
    ScaleAspectFitCenter,
    /** View filled, video cropped, centred. */
    ScaleAspectFill
}
