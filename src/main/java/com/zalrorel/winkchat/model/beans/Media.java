/*
 * One media entry, photo or video, with pay-to-view price and lock state. It is both Parcelable
 * and Serializable.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Media implements Parcelable, Serializable {

	public long id;
	public Photo photo;
	public Video video;
	/**
	 * 用户是否将该媒体资料设为玩家集付费查看
	 */
	@SerializedName("private")
	public boolean isPrivate;

	/**
	 * 玩家集付费查看价格
	 */
	public int coin;
	/**
	 * 标识付费查看图片是否已经查看
	 */
	public boolean locked;
	/**
	 * 1：照片、2：视频
	 */
	public int type;

	public Media() {
	}

	/**
	 * Order must mirror writeToParcel: id, photo, video, isPrivate, coin, locked, type. Booleans
	 * travel as one byte each, and non-zero reads back as true.
	 */
	protected Media(Parcel in) {
		id = in.readLong();
		// Each nested Parcelable is read with its own class's loader; a null photo or video reads
		// back as null.
		photo = in.readParcelable(Photo.class.getClassLoader());
		video = in.readParcelable(Video.class.getClassLoader());
		isPrivate = in.readByte() != 0;
		coin = in.readInt();
		locked = in.readByte() != 0;
		type = in.readInt();
	}

	public static final Creator<Media> CREATOR = new Creator<Media>() {
		@Override
		public Media createFromParcel(Parcel in) {
			return new Media(in);
		}

		@Override
		public Media[] newArray(int size) {
			return new Media[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeParcelable(photo, flags);
		dest.writeParcelable(video, flags);
		dest.writeByte((byte) (isPrivate ? 1 : 0));
		dest.writeInt(coin);
		dest.writeByte((byte) (locked ? 1 : 0));
		dest.writeInt(type);
	}
}
