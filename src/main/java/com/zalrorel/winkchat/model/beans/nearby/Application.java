/*
 * Serializable holder for a user's submitted text, optional photo, creation time and author, with
 * a text status that starts as undef.
 */
package com.zalrorel.winkchat.model.beans.nearby;

import com.zalrorel.winkchat.model.beans.Photo;
import com.zalrorel.winkchat.model.beans.User;

import java.io.Serializable;

public class Application implements Serializable {
	public long id;

	public User user;

	public String text;
	public int created_at;

	public Photo photo;
	public FeedTextStatusType textStatusType = FeedTextStatusType.undef;
}
