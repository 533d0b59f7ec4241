/*
 * Attachment for the feed.applied action. The constructor parses the whole raw message with Gson
 * into a FeedApplied and copies its random_id, feed and user, dropping the action field. parseData
 * ignores the data object the parser passes later, and packData is empty, so toJson carries only
 * the action key.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.model.beans.User;
import com.zalrorel.winkchat.model.beans.nearby.Feed;
import com.zalrorel.winkchat.model.beans.nearby.FeedApplied;

public class FeedAppliedAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "feed.applied";
    public Long random_id;

    public Feed feed;
    public User user;

    public FeedAppliedAttachment(String msg) {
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
