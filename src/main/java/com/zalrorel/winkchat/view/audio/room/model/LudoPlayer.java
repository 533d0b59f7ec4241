/*
 * Parcelable Ludo player: user id, name, avatar URL and seat number.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LudoPlayer implements Parcelable {
    public String user_id;
    public String name;
    public String head_url;
    //1：正常座位
    public int seat;

    public LudoPlayer() {
    }

    /**
     * Reads user_id, name, head_url, then seat, matching the order in writeToParcel. Any field
     * change must be made on both sides or later fields will be read wrong.
     */
    protected LudoPlayer(Parcel in) {
        user_id = in.readString();
        name = in.readString();
        head_url = in.readString();
        seat = in.readInt();
    }

    /**
     * Required by Parcelable so Android can rebuild players from a Parcel and size arrays of them.
     */
    public static final Creator<LudoPlayer> CREATOR = new Creator<LudoPlayer>() {
        @Override
        public LudoPlayer createFromParcel(Parcel in) {
            return new LudoPlayer(in);
        }

        @Override
        public LudoPlayer[] newArray(int size) {
            return new LudoPlayer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(name);
        dest.writeString(head_url);
        dest.writeInt(seat);
    }
}
