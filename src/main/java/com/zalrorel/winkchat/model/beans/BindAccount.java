/*
 * Parcelable wrapper around a single phone string, so it can travel in a Bundle or Intent.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class BindAccount implements Parcelable {
    public String phone;

    public BindAccount() {
    }

    /**
     * Reads the one string that writeToParcel writes; both methods must change together if fields
     * are added.
     */
    protected BindAccount(Parcel in) {
        phone = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and allocate typed arrays.
     */
    public static final Creator<BindAccount> CREATOR = new Creator<BindAccount>() {
        @Override
        public BindAccount createFromParcel(Parcel in) {
            return new BindAccount(in);
        }

        @Override
        public BindAccount[] newArray(int size) {
            return new BindAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
    }
}
