/*
 * Recommendation ad entry: a photo, a target URL and display text.
 */
package com.zalrorel.winkchat.model.beans;

public class RecommendAd {

    public Photo photo;
    public String url;
    public String text;

}
