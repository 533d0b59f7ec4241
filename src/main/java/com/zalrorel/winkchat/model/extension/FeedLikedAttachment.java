/*
 * Attachment for the feed.liked action, built the same way as the feed.applied one. The
 * constructor parses the raw message into a FeedApplied with Gson and copies random_id, feed and
 * user. The later parseData call does nothing and packData returns an empty object, so toJson
 * emits only the action.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.model.beans.User;
import com.zalrorel.winkchat.model.beans.nearby.Feed;
import com.zalrorel.winkchat.model.beans.nearby.FeedApplied;

public class FeedLikedAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "feed.liked";
    public Long random_id;

    public Feed feed;
    public User user;

    public FeedLikedAttachment(String msg) {
        super(ACTION_TYPE);
        FeedApplied attachment = new Gson().fromJson(msg, FeedApplied.class);
        this.random_id = attachment.random_id;
        this.feed = attachment.feed;
        this.user = attachment.user;
    }

    @Override
    protected void parseData(JSONObject data) {
    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }

}
