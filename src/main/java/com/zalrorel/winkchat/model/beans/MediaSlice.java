/*
 * A count plus a list of Media, parcelled as an int followed by a typed list.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MediaSlice implements Parcelable {

	public int count;
	public List<Media> medias;

	public MediaSlice() {
	}

	protected MediaSlice(Parcel in) {
		count = in.readInt();
		// Media.CREATOR rebuilds each element; a null list comes back as null, not empty. count is
		// stored separately and is not checked against the list size.
		medias = in.createTypedArrayList(Media.CREATOR);
	}

	public static final Creator<MediaSlice> CREATOR = new Creator<MediaSlice>() {
		@Override
		public MediaSlice createFromParcel(Parcel in) {
			return new MediaSlice(in);
		}

		@Override
		public MediaSlice[] newArray(int size) {
			return new MediaSlice[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(count);
		dest.writeTypedList(medias);
	}
}
