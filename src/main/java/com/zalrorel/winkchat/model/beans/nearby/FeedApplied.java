/*
 * Gson target for feed notification messages, holding random_id, action, feed and user; the
 * feed.applied and feed.liked attachments both read it.
 */
package com.zalrorel.winkchat.model.beans.nearby;

import com.zalrorel.winkchat.model.beans.User;

import java.io.Serializable;

public class FeedApplied implements Serializable {
	public Long random_id;

	public String action;
	public Feed feed;

	public User user;

}
