/*
 * Parcelable room balance: message, member and diamond counts plus the list of donations.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Balance implements Parcelable {
    public int msgs;
    public int members;
    public int diamond;
    public List<Donation> donations;


    public Balance() {
    }


    /**
     * Reads msgs, members, diamond, then donations, the exact order writeToParcel writes them. A
     * change to one side must be matched on the other.
     */
    protected Balance(Parcel in) {
        msgs = in.readInt();
        members = in.readInt();
        diamond = in.readInt();
        // createTypedArrayList pairs with writeTypedList, so a null list written out comes back as
        // null.
        donations = in.createTypedArrayList(Donation.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgs);
        dest.writeInt(members);
        dest.writeInt(diamond);
        dest.writeTypedList(donations);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Balance> CREATOR = new Creator<Balance>() {
        @Override
        public Balance createFromParcel(Parcel in) {
            return new Balance(in);
        }

        @Override
        public Balance[] newArray(int size) {
            return new Balance[size];
        }
    };
}
