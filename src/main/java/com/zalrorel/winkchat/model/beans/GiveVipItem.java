/*
 * Holds a user's id, nick and avatar with selection and VIP flags and a fromType source code, and
 * can be parcelled.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class GiveVipItem implements Parcelable {

    public String id;// 用户id
    public String nick;//昵称
    public String avatar;// 头像地址
    public boolean selected, vip;// 选择标志
    public int fromType = -1;//-1:赠送所有 0:远程 1:vip列表 2:搜索 3:关注 4清除所有选择

    public GiveVipItem() {
    }

    /**
     * Reads avatar, nick, id and fromType in the order writeToParcel writes them. selected and vip
     * are not parcelled, so a rebuilt copy has both false.
     */
    protected GiveVipItem(Parcel in) {
        avatar = in.readString();
        nick = in.readString();
        id = in.readString();
        fromType = in.readInt();
    }

    public static final Creator<GiveVipItem> CREATOR = new Creator<GiveVipItem>() {
        @Override
        public GiveVipItem createFromParcel(Parcel in) {
            return new GiveVipItem(in);
        }

        @Override
        public GiveVipItem[] newArray(int size) {
            return new GiveVipItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(avatar);
        parcel.writeString(nick);
        parcel.writeString(id);
        parcel.writeInt(fromType);
    }

}
