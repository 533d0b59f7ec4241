/*
 * Recommendation list row holding a feed, room or ad, and reporting its view type to a multi-type
 * adapter.
 */
package com.zalrorel.winkchat.model.beans;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class RecommendItem  implements MultiItemEntity {

    public int type;
    public RecommendFeed feed;
    public RecommendRoom room;
    public RecommendAd ad;
    public boolean needChangeHeight ;
    @Override
    public int getItemType() {
        // Shifts the view type by 1000 so it is distinct; for example, type 2 becomes 1002.
        if(needChangeHeight){
            return type+1000;
        }
        return type;
    }
}
