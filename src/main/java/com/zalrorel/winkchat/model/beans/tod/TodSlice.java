/*
 * List of Tod entries paired with an integer last_modified stamp.
 */
package com.zalrorel.winkchat.model.beans.tod;

import java.util.List;

public class TodSlice {
	public int last_modified;
	public List<Tod> result;
}
