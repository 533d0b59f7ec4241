/*
 * Plain holder pairing a boxed feed id, which may be null, with a count.
 */
package com.zalrorel.winkchat.model.beans.nearby;

public class CommentRefresh {
	public Long feedId;
	public int count;
}
