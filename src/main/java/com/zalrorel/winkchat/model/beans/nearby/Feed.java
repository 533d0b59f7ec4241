/*
 * Serializable record of one feed post: its author, place, video and media list, the counters for
 * likes, applications and comments, and the liked, applied and closed flags. The counters start at
 * 0 and the flags at false. user_id starts as an empty string rather than null, and textStatusType
 * starts as undef, so readers of a fresh instance can skip null checks on those two fields.
 */
package com.zalrorel.winkchat.model.beans.nearby;

import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.model.beans.Place;
import com.zalrorel.winkchat.model.beans.User;
import com.zalrorel.winkchat.model.beans.Video;

import java.io.Serializable;
import java.util.List;

public class Feed implements Serializable {
	public String user_id = "";
	public Long id;
	public String text;
	public String distance_str;
	public long created_at;
	public Place place;

	public Video video;

	public List<Media> medias;

	public int type;
	public int likes=0;
	public boolean liked=false;
	public int applications;
	public boolean applied=false;
	public int comments=0;// 评论数目
	public boolean closed = false;
	public String virtual_create_at;
	public FeedTextStatusType textStatusType = FeedTextStatusType.undef;
	public User user;
}
