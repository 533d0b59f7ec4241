package com.zalrorel.winkchat.model.beans.mall;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A group of the mall as the config lists it: the goods type it holds, its title and icon, and
 * whether it is shown as a group with a heading. It is also the heading row of the mall list.
 */
public class GoodsTypeConfig implements MultiItemEntity {
    public int type;
    public String title;
    public String icon;
    public boolean show_group;

    /**
     * Set on the page when the group has more goods than it shows.
     */
    public boolean showMore;

    public boolean isShowMore() {
        return showMore;
    }

    /**
     * Heading rows are item type 0 of the mall list.
     */
    @Override
    public int getItemType() {
        return 0;
    }
}
