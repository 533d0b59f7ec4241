/*
 * Holds a VIP gift record as seen by the sender or the receiver: record id, number of days,
 * pick-up deadline and display text. It can be parcelled.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class GiveVipMsg implements Parcelable {

    public boolean sender;// true：赠送者  false：接收者
    public long record_id, pick_expired_time;// 赠送记录id, 领取到期时间
    public String title, message, userId;
    public int days;// 赠送天数

    public GiveVipMsg() {
    }


    /**
     * Order must mirror writeToParcel: record_id, days, pick_expired_time, the three strings, then
     * sender.
     */
    protected GiveVipMsg(Parcel in) {
        record_id = in.readLong();
        days = in.readInt();
        pick_expired_time = in.readLong();
        title = in.readString();
        message = in.readString();
        userId = in.readString();
        // sender travels as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        sender = in.readByte() != 0;
    }

    public static final Creator<GiveVipMsg> CREATOR = new Creator<GiveVipMsg>() {
        @Override
        public GiveVipMsg createFromParcel(Parcel in) {
            return new GiveVipMsg(in);
        }

        @Override
        public GiveVipMsg[] newArray(int size) {
            return new GiveVipMsg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(record_id);
        parcel.writeInt(days);
        parcel.writeLong(pick_expired_time);
        parcel.writeString(title);
        parcel.writeString(message);
        parcel.writeString(userId);
        parcel.writeByte((byte) (sender ? 1 : 0));
    }

}
