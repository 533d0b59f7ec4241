package com.zalrorel.winkchat.model.beans;

/**
 * Reply bean of a request of IPostRequest; the app reads none of its fields.
 */
public class RankListBean {
}
