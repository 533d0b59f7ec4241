/*
 * Holds one chat room's data for lists and screens and lets it travel through an Android Parcel.
 * writeToParcel and the Parcel constructor handle the same sixteen fields in the same order, and
 * write the nested CoverBean, UserInfo and Photo objects as parcelables. The other fields (heats,
 * isShowMore, no_reserved, icon, itemType, title, label and banners) are not written, so they come
 * back as 0, false or null. getItemType exposes itemType to the multi-type list adapter.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalrorel.winkchat.model.beans.Banner;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.Photo;
import com.zalrorel.winkchat.model.beans.UserInfo;

import java.util.List;

public class ChatRoomBean implements Parcelable, MultiItemEntity {
    public int roomid;
    public int no;
    public int heats;
    public UserInfo user;
    public String name;
    public String announcement;
    public int onlines;
    public int status;
    public CoverBean cover;
    public int sharing;
    public int mode;
    public Photo bg;
    public String password;
    public int mask;
    public boolean agora;
    public boolean fromCreate;
    public boolean isShowMore;
    public int isludo;
    public boolean no_reserved;
    public String icon;
    public int itemType;
    public String title;
    public Config.result.RoomBean.RoomLabelBean label;



    /**
     * Cover image data. Its parcel form puts a presence byte before id, because id is a boxed Long
     * that may be null.
     */
    public static class CoverBean implements Parcelable {
        public CoverBean() {
        }
        public Long id;
        public String small_url;
        public String big_url;
        public String hash;
        public int w;
        public int h;

        protected CoverBean(Parcel in) {
            // Reads the presence byte first. A 0 means id was null and no long follows, so this
            // read order must match writeToParcel exactly.
            if (in.readByte() == 0) {
                id = null;
            } else {
                id = in.readLong();
            }
            small_url = in.readString();
            big_url = in.readString();
            hash = in.readString();
            w = in.readInt();
            h = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Example: a null id writes only the byte 0, while id 42 writes the byte 1 and then
            // the long 42, which the reader restores.
            if (id == null) {
                dest.writeByte((byte) (0));
            } else {
                dest.writeByte((byte) (1));
                dest.writeLong(id);
            }
            dest.writeString(small_url);
            dest.writeString(big_url);
            dest.writeString(hash);
            dest.writeInt(w);
            dest.writeInt(h);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CoverBean> CREATOR = new Creator<CoverBean>() {
            @Override
            public CoverBean createFromParcel(Parcel in) {
                return new CoverBean(in);
            }

            @Override
            public CoverBean[] newArray(int size) {
                return new CoverBean[size];
            }
        };
    }

    /**
     * itemType is not parcelled, so a copy rebuilt from a Parcel reports 0 here.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public List<Banner> banners;

    public int getRoomid() {
        return roomid;
    }


    public ChatRoomBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding, removing or reordering a field on one side only shifts every later read.
     */
    protected ChatRoomBean(Parcel in) {
        roomid = in.readInt();
        no = in.readInt();
        user = in.readParcelable(UserInfo.class.getClassLoader());
        name = in.readString();
        announcement = in.readString();
        onlines = in.readInt();
        status = in.readInt();
        cover = in.readParcelable(CoverBean.class.getClassLoader());
        sharing = in.readInt();
        mode = in.readInt();
        bg = in.readParcelable(Photo.class.getClassLoader());
        password = in.readString();
        mask = in.readInt();
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        agora = in.readByte() != 0;
        fromCreate = in.readByte() != 0;
        isludo = in.readInt();
    }

    public static final Creator<ChatRoomBean> CREATOR = new Creator<ChatRoomBean>() {
        @Override
        public ChatRoomBean createFromParcel(Parcel in) {
            return new ChatRoomBean(in);
        }

        @Override
        public ChatRoomBean[] newArray(int size) {
            return new ChatRoomBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable also records each nested object's class, which is why the reader passes that
     * class's loader to readParcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roomid);
        dest.writeInt(no);
        dest.writeParcelable(user, flags);
        dest.writeString(name);
        dest.writeString(announcement);
        dest.writeInt(onlines);
        dest.writeInt(status);
        dest.writeParcelable(cover, flags);
        dest.writeInt(sharing);
        dest.writeInt(mode);
        dest.writeParcelable(bg, flags);
        dest.writeString(password);
        dest.writeInt(mask);
        dest.writeByte((byte) (agora ? 1 : 0));
        dest.writeByte((byte) (fromCreate ? 1 : 0));
        dest.writeInt(isludo);
    }
}
