package com.umeng.socialize;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * One share: the channel, the web page and the listener told how it went. share() runs it in a ShareFragment added
 * to the activity. Only the channel and the page are parcelled; the activity and the listener stay in memory.
 */
public class ShareAction implements Parcelable {

    private FragmentActivity activity;
    private SHARE_MEDIA channel;
    private UMWeb media;
    private UMShareListener shareListener;

    public ShareAction(FragmentActivity activity) {
        this.activity = activity;
    }

    protected ShareAction(Parcel in) {
        String channelName = in.readString();
        channel = channelName == null ? null : SHARE_MEDIA.valueOf(channelName);
        media = in.readParcelable(UMWeb.class.getClassLoader());
    }

    public ShareAction setPlatform(SHARE_MEDIA channel) {
        this.channel = channel;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener shareListener) {
        this.shareListener = shareListener;
        return this;
    }

    /** Without an activity there is nowhere to share from: the listener gets an error. */
    public void share() {
        if (activity == null) {
            if (shareListener != null) {
                shareListener.onError(channel, new IllegalStateException("no activity to share from"));
            }
            return;
        }
        ShareFragment.startShare(activity, this);
    }

    public SHARE_MEDIA getChannel() {
        return channel;
    }

    public UMWeb getMedia() {
        return media;
    }

    public UMShareListener getShareListener() {
        return shareListener;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel == null ? null : channel.name());
        dest.writeParcelable(media, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareAction> CREATOR = new Creator<ShareAction>() {
        @Override
        public ShareAction createFromParcel(Parcel in) {
            return new ShareAction(in);
        }

        @Override
        public ShareAction[] newArray(int size) {
            return new ShareAction[size];
        }
    };
}
