package com.zalrorel.winkchat.model.beans.mall;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.zalrorel.winkchat.model.beans.Video;

import java.util.List;

/**
 * A mall item (ring, frame, gift bag, ...) as the config lists it; it is also a goods row of the
 * mall list. It goes into a Bundle (the frame pages' good_list) as its JSON.
 */
public class MallGoodsConfigBean implements MultiItemEntity, Parcelable {
    public static final Creator<MallGoodsConfigBean> CREATOR = new Creator<MallGoodsConfigBean>() {
        @Override
        public MallGoodsConfigBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), MallGoodsConfigBean.class);
        }

        @Override
        public MallGoodsConfigBean[] newArray(int size) {
            return new MallGoodsConfigBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public int id;
    public String name;
    public String desc;
    public int type;
    /** Price in coins, and the former price (0 when there is none). */
    public long coin;
    public long old_coin;
    /** Price in beans; ccy_kind 1 when the item is sold for beans. */
    public long ccy_price;
    public int ccy_kind;
    /** The kind of goods (1, 2, 3: the pages of the bag), and whether the mall sells it now. */
    public int kind;
    public boolean onmall;
    public int effective_days;
    public int charm;
    public boolean can_buy;
    public Video video;
    public Label rich_label;
    public Label bottom_label;
    /** The items a gift bag (type 99) holds. */
    public List<ItemGiftPack> gift_packs;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Video getVideo() {
        return video;
    }

    /**
     * Goods rows are item type 1 of the mall list.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    /**
     * A label on the item: its text, text color and background color (hex without '#').
     */
    public static class Label {
        public String txt;
        public String font_color;
        public String bg_color;
    }

    public static class ItemGiftPack {
        public int id;
    }
}
