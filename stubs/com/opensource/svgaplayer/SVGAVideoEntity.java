// Part of the stand-in for the SVGAPlayer fork (com.opensource.svgaplayer): one parsed animation.
// SVGAParser reads only the movie's header (view box, frame rate, frame count) from the file; the
// sprites and images are not decoded, since this stand-in does not draw. The fork adds the
// `clear` flag: callers that keep an entity for reuse set it to false, and SVGAImageView.clear()
// then leaves the entity alone; clear() releases the entity (it holds no images here, so it only
// marks the entity as released).
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final SVGARect videoSize;
    private final int FPS;
    private final int frames;
    private boolean antiAlias = true;
    private boolean clear = true;
    private boolean released;

    public SVGAVideoEntity(double width, double height, int fps, int frames) {
        this.videoSize = new SVGARect(0, 0, width, height);
        this.FPS = fps;
        this.frames = frames;
    }

    public SVGARect getVideoSize() {
        return videoSize;
    }

    public int getFPS() {
        return FPS;
    }

    public int getFrames() {
        return frames;
    }

    public boolean getAntiAlias() {
        return antiAlias;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    /** Whether a view that lets go of this entity may release it. */
    public boolean getClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public boolean isReleased() {
        return released;
    }

    public void clear() {
        released = true;
    }
}
