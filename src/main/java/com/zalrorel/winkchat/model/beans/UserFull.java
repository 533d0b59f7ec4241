/*
 * Holds a profile response made of a string ok field and a nested result record of profile fields,
 * and lets both be written to and rebuilt from an Android Parcel. UserFull writes ok and then
 * hands result to Parcel.writeParcelable, which calls result.writeToParcel. Reading runs the two
 * Parcel constructors in the same order through the CREATOR objects. Each writer and its reading
 * constructor must list fields in the same sequence and types, because a Parcel stores only values
 * and no field names. UserInfo.castToUserFull fills the result through a JSON round trip and uses
 * the empty constructor.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 对方资料
 */
@Deprecated
public class UserFull  extends RCallback implements Serializable, Parcelable {


    /**
     * Profile record held in UserFull.result. Only some of its fields go into the Parcel: tags,
     * is_official, charmlv, coinlv and viplvl are never written, so a copy rebuilt from a Parcel
     * holds their defaults (null, false or 0).
     */
    @Deprecated
    public static class result implements Serializable, Parcelable {

        private List<Photo> photos;
        private String id;
        private String no;
        private String name;
        private Photo photo;
        private int gender;
        private int age;
        private String cc;
        private int height;
        private int weight;
        private List<Tag> tags;
        private boolean online;
        private int distance;
        private String platform;
        private String version;
        private double score;
        private int rank;
        /**
         * Starts as an empty string, but after reading from a Parcel it holds whatever was
         * written, which may be null.
         */
        public String city = "";
        private int created_at;
        private String state;

        public int follow_state = 0;

        public int follow_num = 0;
        public int fans_num = 0;

        public boolean is_official = false;

        public int self_roomid;
        public int roomid;

        public int charmlv;
        public int coinlv;
        public int viplvl;
        private boolean vip;

        public List<Photo> getPhotos() {
            return photos;
        }

        public void setPhotos(List<Photo> photos) {
            this.photos = photos;
        }

        /**
         * Returns an empty string instead of null, so callers can compare or display it without a
         * null check; getVersion does the same.
         */
        public String getPlatform() {
            return platform == null ? "" : platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getVersion() {
            return version == null ? "" : version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getCreated_at() {
            return created_at;
        }

        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Photo getPhoto() {
            return photo;
        }

        public int getGender() {
            return gender;
        }

        public int getAge() {
            return age;
        }

        public String getCc() {
            return cc;
        }

        public int getHeight() {
            return height;
        }

        public int getWeight() {
            return weight;
        }


        public boolean isVip() {
            return vip;
        }

        public List<Tag> getTags() {
            return tags;
        }

        public boolean isOnline() {
            return online;
        }

        public int getDistance() {
            return distance;
        }

        public String getState() {
            return state;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. A field added to one method
         * and not at the same position in the other shifts every later read onto the wrong bytes.
         */
        protected result(Parcel in) {
            id = in.readString();
            no = in.readString();
            name = in.readString();
            // photo is read back with its own class loader. photos below is rebuilt through
            // Photo.CREATOR and must stay paired with writeTypedList.
            photo = in.readParcelable(Photo.class.getClassLoader());
            photos = in.createTypedArrayList(Photo.CREATOR);
            gender = in.readInt();
            age = in.readInt();
            cc = in.readString();
            platform = in.readString();
            version = in.readString();
            height = in.readInt();
            weight = in.readInt();
            // Booleans travel as one byte each, and any non-zero byte reads back as true.
            vip = in.readByte() != 0;
            online = in.readByte() != 0;
            distance = in.readInt();
            score = in.readDouble();
            rank = in.readInt();
            city = in.readString();
            follow_state = in.readInt();
            follow_num = in.readInt();
            fans_num = in.readInt();
            created_at = in.readInt();
            state = in.readString();
            self_roomid=in.readInt();
            roomid=in.readInt();


        }

        /**
         * Parcel uses this to rebuild result objects, including the nested result that UserFull
         * reads.
         */
        public static final Creator<result> CREATOR = new Creator<result>() {
            @Override
            public result createFromParcel(Parcel in) {
                return new result(in);
            }

            @Override
            public result[] newArray(int size) {
                return new result[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // The order here fixes the Parcel layout that the constructor above reads back.
            dest.writeString(id);
            dest.writeString(no);
            dest.writeString(name);
            dest.writeParcelable(photo, flags);
            dest.writeTypedList(photos);
            dest.writeInt(gender);
            dest.writeInt(age);
            dest.writeString(cc);
            dest.writeString(platform);
            dest.writeString(version);
            dest.writeInt(height);
            dest.writeInt(weight);
            dest.writeByte((byte) (vip ? 1 : 0));
            dest.writeByte((byte) (online ? 1 : 0));
            dest.writeInt(distance);
            dest.writeDouble(score);
            dest.writeInt(rank);
            dest.writeString(city);
            dest.writeInt(follow_state);
            dest.writeInt(follow_num);
            dest.writeInt(fans_num);
            dest.writeInt(created_at);
            dest.writeString(state);
            dest.writeInt(self_roomid);
            dest.writeInt(roomid);
        }
    }

    /**
     * Kept as a String with only a getter; it is the first value written to and read from the
     * Parcel.
     */
    private String ok;
    private result result;

    public String getOk() {
        return ok;
    }

    public UserFull.result getResult() {
        return result;
    }

    public void setResult(UserFull.result result) {
        this.result = result;
    }

    /**
     * Rebuilds ok and then result, matching writeToParcel; a null result written with
     * writeParcelable reads back as null.
     */
    protected UserFull(Parcel in) {
        ok = in.readString();
        result = in.readParcelable(result.class.getClassLoader());
    }

    public static final Creator<UserFull> CREATOR = new Creator<UserFull>() {
        @Override
        public UserFull createFromParcel(Parcel in) {
            return new UserFull(in);
        }

        @Override
        public UserFull[] newArray(int size) {
            return new UserFull[size];
        }
    };

    /**
     * Leaves ok and result null; castToUserFull calls it and then sets only result.
     */
    public UserFull() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ok);

        dest.writeParcelable(result, flags);

    }


}
