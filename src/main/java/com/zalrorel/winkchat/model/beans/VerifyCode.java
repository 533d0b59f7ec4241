/*
 * Holds whether a phone is registered, a code hash and a timeout, and writes them to and reads
 * them from an Android Parcel.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifyCode implements Parcelable {

    public boolean phone_registered;
    public String phone_code_hash;
    public int timeout;

    /**
     * Reads the boolean byte, then the hash, then the timeout, matching writeToParcel; any
     * non-zero byte reads as true.
     */
    protected VerifyCode(Parcel in) {
        phone_registered = in.readByte() != 0;
        phone_code_hash = in.readString();
        timeout = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (phone_registered ? 1 : 0));
        dest.writeString(phone_code_hash);
        dest.writeInt(timeout);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VerifyCode> CREATOR = new Creator<VerifyCode>() {
        @Override
        public VerifyCode createFromParcel(Parcel in) {
            return new VerifyCode(in);
        }

        @Override
        public VerifyCode[] newArray(int size) {
            return new VerifyCode[size];
        }
    };
}
