// Part of the stand-in for the SVGAPlayer fork (com.opensource.svgaplayer), an animation player that
// no registry serves: what SVGAImageView reports while it plays. Written from the app's
// implementations (all four methods are overridden everywhere).
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    /** The last loop ended, or the animation was stopped. */
    void onFinished();

    /** A new loop began. */
    void onRepeat();

    /** frame is the current frame index; percentage runs from above 0 to 1 within a loop. */
    void onStep(int frame, double percentage);
}
