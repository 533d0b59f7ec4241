/*
 * Holds one image URL, an optional video URL and an on-screen Rect for the preview library's
 * IThumbViewInfo, and writes these three values to an Android Parcel and reads them back. The
 * bounds and video URL are set after construction, so getBounds and getVideoUrl return null until
 * their setters run. The @Override marks on the Parcel methods mean IThumbViewInfo extends
 * Parcelable.
 */
package com.zalrorel.winkchat.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

public class ShowPhoto implements IThumbViewInfo {
    private String url;
    private Rect mBounds;
    private String videoUrl;

    public ShowPhoto(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Rect getBounds() {
        return mBounds;
    }

    public void setBounds(Rect mBounds) {
        this.mBounds = mBounds;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeParcelable(this.mBounds, flags);
        dest.writeString(this.videoUrl);
    }

    /**
     * Reads in the exact order writeToParcel writes (url, bounds, videoUrl); changing the order on
     * either side would hand one field's data to another.
     */
    protected ShowPhoto(Parcel in) {
        this.url = in.readString();
        this.mBounds = in.readParcelable(Rect.class.getClassLoader());
        this.videoUrl = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR: createFromParcel rebuilds a ShowPhoto through the
     * protected constructor, and newArray allocates typed arrays.
     */
    public static final Parcelable.Creator<ShowPhoto> CREATOR = new Parcelable.Creator<ShowPhoto>() {
        @Override
        public ShowPhoto createFromParcel(Parcel source) {
            return new ShowPhoto(source);
        }

        @Override
        public ShowPhoto[] newArray(int size) {
            return new ShowPhoto[size];
        }
    };
}
