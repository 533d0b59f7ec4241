/*
 * Describes one media item and lets it cross component boundaries, either as a Parcel or by Java
 * serialization. The nested Cover holds the still pictures and their size and supports the same
 * two ways. Video writes its Cover as a nested parcelable inside its own parcel.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Media of a gift, effect or mall item as the server sends it: the animation url, the mp4 url
 * (m4_url) and the cover pictures.
 */
public class Video implements Parcelable, Serializable {
    public long id;
    public String url;
    public String m4_url;
    public Cover cover;
    /** Length in seconds, and the still shown before the video plays. */
    public int duration;
    public String preview_url;

    public Video() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: id, url, m4_url, cover, duration,
     * preview_url. The cover is rebuilt with Cover's class loader, and a null cover that was
     * written comes back as null.
     */
    protected Video(Parcel in) {
        id = in.readLong();
        url = in.readString();
        m4_url = in.readString();
        cover = in.readParcelable(Cover.class.getClassLoader());
        duration = in.readInt();
        preview_url = in.readString();
    }

    /**
     * Parcel finds this static field by the name CREATOR to rebuild Video objects and arrays of
     * them.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeString(m4_url);
        // Passes flags on, so the cover is written with the same flags as the video.
        dest.writeParcelable(cover, flags);
        dest.writeInt(duration);
        dest.writeString(preview_url);
    }

    public int getDuration() {
        return duration;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getM4_url() {
        return m4_url;
    }

    public void setM4_url(String m4_url) {
        this.m4_url = m4_url;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    /**
     * Has its own CREATOR and writeToParcel, so it can be parcelled nested inside a Video or on
     * its own.
     */
    public static class Cover implements Parcelable, Serializable {
        public String small_url;
        public String big_url;
        /** Size of the picture in pixels. */
        public int w;
        public int h;

        public Cover() {
        }

        /**
         * The order small_url, big_url, w, h must match Cover.writeToParcel, because a mismatched
         * order shifts every later read.
         */
        protected Cover(Parcel in) {
            small_url = in.readString();
            big_url = in.readString();
            w = in.readInt();
            h = in.readInt();
        }

        public static final Creator<Cover> CREATOR = new Creator<Cover>() {
            @Override
            public Cover createFromParcel(Parcel in) {
                return new Cover(in);
            }

            @Override
            public Cover[] newArray(int size) {
                return new Cover[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(small_url);
            dest.writeString(big_url);
            dest.writeInt(w);
            dest.writeInt(h);
        }

        /**
         * w and h have only getters, so they are set through the public fields.
         */
        public int getW() {
            return w;
        }

        public int getH() {
            return h;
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
    }
}
