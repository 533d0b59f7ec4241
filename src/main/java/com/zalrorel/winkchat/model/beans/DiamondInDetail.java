/*
 * Breakdown of diamond income by source as six int counters, passed between components as a
 * Parcelable. The Parcel constructor and writeToParcel must keep the same order: call, gift,
 * tweet, media1, media2, other.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class DiamondInDetail implements Parcelable {
    public int call;//电话
    public int gift;//礼物
    public int tweet;//其它
    public int media1;//想见面流水
    /**
     * Follows media1 in the parcel; adding a field means updating both the read and write
     * sequences.
     */
    public int media2;
    public int other;

    protected DiamondInDetail(Parcel in) {
        call = in.readInt();
        gift = in.readInt();
        tweet = in.readInt();
        media1 = in.readInt();
        media2 = in.readInt();
        other = in.readInt();
    }

    public static final Creator<DiamondInDetail> CREATOR = new Creator<DiamondInDetail>() {
        @Override
        public DiamondInDetail createFromParcel(Parcel in) {
            return new DiamondInDetail(in);
        }

        @Override
        public DiamondInDetail[] newArray(int size) {
            return new DiamondInDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(call);
        dest.writeInt(gift);
        dest.writeInt(tweet);
        dest.writeInt(media1);
        dest.writeInt(media2);
        dest.writeInt(other);
    }
}
