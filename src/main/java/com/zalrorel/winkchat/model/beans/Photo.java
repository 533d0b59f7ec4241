/*
 * Holds one picture record and lets it travel between Android components, either as a Parcel
 * through the CREATOR and writeToParcel pair or by Java serialization. The getters and setters
 * only expose the public fields, so code can use either.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A stored picture: its id, the small and big picture urls, the file hash and the size.
 */
public class Photo implements Parcelable, Serializable {
    public long id;
    public String small_url;
    public String big_url;
    public String hash;
    public int w;
    public int h;

    public Photo() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: id, small_url, big_url, hash,
     * w, h. Adding or reordering a field on one side but not the other shifts every later read.
     */
    protected Photo(Parcel in) {
        id = in.readLong();
        small_url = in.readString();
        big_url = in.readString();
        hash = in.readString();
        w = in.readInt();
        h = in.readInt();
    }

    /**
     * Parcel rebuilds Photo objects and arrays of them through this static field, and it looks the
     * field up by the name CREATOR, so the name must stay.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because only plain values are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(small_url);
        dest.writeString(big_url);
        dest.writeString(hash);
        dest.writeInt(w);
        dest.writeInt(h);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSmall_url() {
        return small_url;
    }

    public void setSmall_url(String small_url) {
        this.small_url = small_url;
    }

    public String getBig_url() {
        return big_url;
    }

    public void setBig_url(String big_url) {
        this.big_url = big_url;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }
}
