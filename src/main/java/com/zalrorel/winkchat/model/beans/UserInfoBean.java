/*
 * Wraps a reply in which the ok flag sits beside a result holding one user's fields. ResultBean
 * keeps those fields private behind accessors and holds its picture as an UpLoadPhotoBean.
 * NotifySettingBean is a Parcelable that holds three notification switches and packs each one into
 * a single byte.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply holding one user's info; result carries the same fields as UserInfo (see
 * UserInfo.castToUserInfo).
 */
public class UserInfoBean extends RCallback {
    private boolean ok;
    private ResultBean result;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * viplvl is public while the other fields are private. height and weight have only getters, so
     * code outside can read them but cannot change them.
     */
    public static class ResultBean {
        private String id;
        private String name;
        /**
         * Reuses the upload reply type, so only id, big_url and small_url can be read from this
         * photo.
         */
        private UpLoadPhotoBean photo;
        private int gender;
        private int age;
        private String cc;
        private boolean vip;
        public int viplvl;
        private boolean online;
        /** Height in cm and weight in kg, 0 when not given. */
        private int height;
        private int weight;

        public int getHeight() {
            return height;
        }

        public int getWeight() {
            return weight;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public UpLoadPhotoBean getPhoto() {
            return photo;
        }

        public void setPhoto(UpLoadPhotoBean photo) {
            this.photo = photo;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getCc() {
            return cc;
        }

        public void setCc(String cc) {
            this.cc = cc;
        }

        public boolean isVip() {
            return vip;
        }

        public int getViplvl() {
            return viplvl;
        }

        public boolean isOnline() {
            return online;
        }

        /**
         * Which notifications the user wants: chat messages, calls and system messages.
         */
        public static class NotifySettingBean implements Parcelable {
            /**
             * All three switches are false when the object is built with the no-argument
             * constructor.
             */
            private boolean msg;
            private boolean call;
            private boolean sys;

            public NotifySettingBean() {
            }

            /**
             * Each switch comes back from one byte, where any nonzero byte means true. The order
             * msg, call, sys must match writeToParcel.
             */
            protected NotifySettingBean(Parcel in) {
                msg = in.readByte() != 0;
                call = in.readByte() != 0;
                sys = in.readByte() != 0;
            }

            /**
             * Parcel finds this static field by the name CREATOR to rebuild settings objects and
             * arrays of them.
             */
            public static final Creator<NotifySettingBean> CREATOR = new Creator<NotifySettingBean>() {
                @Override
                public NotifySettingBean createFromParcel(Parcel in) {
                    return new NotifySettingBean(in);
                }

                @Override
                public NotifySettingBean[] newArray(int size) {
                    return new NotifySettingBean[size];
                }
            };

            @Override
            public int describeContents() {
                // 0 because only plain bytes are written, no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Each boolean is written as the byte 1 or 0 so the constructor can read it back.
                // For example, msg true, call false and sys true write 1, 0, 1.
                dest.writeByte((byte) (msg ? 1 : 0));
                dest.writeByte((byte) (call ? 1 : 0));
                dest.writeByte((byte) (sys ? 1 : 0));
            }

            public boolean isMsg() {
                return msg;
            }

            public void setMsg(boolean msg) {
                this.msg = msg;
            }

            public boolean isCall() {
                return call;
            }

            public void setCall(boolean call) {
                this.call = call;
            }

            public boolean isSys() {
                return sys;
            }

            public void setSys(boolean sys) {
                this.sys = sys;
            }
        }
    }
}
