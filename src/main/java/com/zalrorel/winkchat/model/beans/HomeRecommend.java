/*
 * Holds a list of RecommendItem entries and the long next_since_id sent with them.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class HomeRecommend {
	public List<RecommendItem> items;
	public long next_since_id;
}
