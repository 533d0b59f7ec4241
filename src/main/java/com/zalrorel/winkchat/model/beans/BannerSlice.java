/*
 * Groups a list of Banner items with an int last_modified value.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class BannerSlice {
    public int last_modified;
    public List<Banner> banners;
}
