/*
 * Wraps a feed together with the index of the photo to show from it.
 */
package com.zalrorel.winkchat.model.beans;

import com.zalrorel.winkchat.model.beans.nearby.Feed;

public class RecommendFeed {

    public Feed feed;
    public int show_photo_idx;
}
