/*
 * Holds the URL, title and description of a shared web page and carries them through a Parcel, as
 * ShareAction parcels it. The url is fixed when the page is built, while title and description are
 * set afterwards. CREATOR rebuilds an instance through the Parcel constructor, which reads the
 * three strings back in the order writeToParcel wrote them.
 */
package com.umeng.socialize.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A web page to share: its URL, title and description, and a thumbnail. The thumbnail is not parcelled; the shares
 * send text only.
 */
public class UMWeb implements Parcelable {

    private final String url;
    private String title;
    private String description;
    /**
     * Kept in memory only, so an instance rebuilt from a Parcel has a null thumb.
     */
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    /**
     * Must read url, title, description in the same order writeToParcel writes them; changing one
     * order without the other swaps the fields.
     */
    protected UMWeb(Parcel in) {
        url = in.readString();
        title = in.readString();
        description = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UMWeb> CREATOR = new Creator<UMWeb>() {
        @Override
        public UMWeb createFromParcel(Parcel in) {
            return new UMWeb(in);
        }

        @Override
        public UMWeb[] newArray(int size) {
            return new UMWeb[size];
        }
    };
}
