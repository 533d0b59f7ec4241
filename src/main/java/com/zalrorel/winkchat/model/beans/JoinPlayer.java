/*
 * A joined player with id, name, photo, VIP flag, levels and join time, parcelled for passing
 * between Android components.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class JoinPlayer implements Parcelable {

	public String user_id;
	public String name;
	public Photo photo;
	public boolean vip;
	public long coinlv;
	public int viplvl,charmlv;
	public long join_at;

	public JoinPlayer() {
	}

	/**
	 * Reads charmlv before viplvl, the reverse of their declaration order, to match writeToParcel;
	 * both sides must keep this order.
	 */
	protected JoinPlayer(Parcel in) {
		user_id = in.readString();
		name = in.readString();
		// Photo is nested as a Parcelable and read with Photo's class loader so its CREATOR can be
		// found; a null photo reads back as null.
		photo = in.readParcelable(Photo.class.getClassLoader());
		vip = in.readByte() != 0;
		coinlv = in.readLong();
		charmlv = in.readInt();
		viplvl = in.readInt();
		join_at = in.readLong();
	}

	public static final Creator<JoinPlayer> CREATOR = new Creator<JoinPlayer>() {
		@Override
		public JoinPlayer createFromParcel(Parcel in) {
			return new JoinPlayer(in);
		}

		@Override
		public JoinPlayer[] newArray(int size) {
			return new JoinPlayer[size];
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
		dest.writeParcelable(photo, flags);
		dest.writeByte((byte) (vip ? 1 : 0));
		dest.writeLong(coinlv);
		dest.writeInt(charmlv);
		dest.writeInt(viplvl);
		dest.writeLong(join_at);
	}
}
