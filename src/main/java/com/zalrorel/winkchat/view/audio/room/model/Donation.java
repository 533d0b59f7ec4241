/*
 * Parcelable donation record holding the giving user and the diamond amount.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrorel.winkchat.model.beans.UserInfo;

public class Donation implements Parcelable {
    public UserInfo user;
    public int diamond;


    public Donation() {
    }


    /**
     * Reads user, then diamond, matching writeToParcel. UserInfo's class loader is passed so the
     * nested Parcelable can be rebuilt.
     */
    protected Donation(Parcel in) {
        user = in.readParcelable(UserInfo.class.getClassLoader());
        diamond = in.readInt();
    }

    public static final Creator<Donation> CREATOR = new Creator<Donation>() {
        @Override
        public Donation createFromParcel(Parcel in) {
            return new Donation(in);
        }

        @Override
        public Donation[] newArray(int size) {
            return new Donation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeInt(diamond);
    }
}
