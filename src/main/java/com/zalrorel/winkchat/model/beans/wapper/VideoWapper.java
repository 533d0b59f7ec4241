package com.zalrorel.winkchat.model.beans.wapper;

import com.zalrorel.winkchat.model.beans.Video;

/**
 * Reply to a video upload: ok, the stored video, or the reason of a failure in description.
 */
public class VideoWapper {
    private boolean ok;
    private String description;
    private Video result;

    public boolean getOk() {
        return ok;
    }

    public String getDescription() {
        return description;
    }

    public Video getResult() {
        return result;
    }
}
