/*
 * Serializable page of results that pairs a list of feeds with a list of users.
 */
package com.zalrorel.winkchat.model.beans.nearby;

import com.zalrorel.winkchat.model.beans.User;

import java.io.Serializable;
import java.util.List;

public class FeedSlice implements Serializable {
	public List<Feed> feeds;
	public List<User> users;
}
