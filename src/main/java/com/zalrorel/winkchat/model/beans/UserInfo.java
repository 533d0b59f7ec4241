/*
 * Carries a user profile in public fields, converts it to and from the UserFull.result and
 * UserInfoBean shapes by JSON round trips, and writes it to an Android Parcel. The Parcel
 * constructor and writeToParcel must keep the same field order, since the Parcel stores only
 * values. Several fields, including tags, gift_history, family, team, isOnMicr, isInvited, no and
 * headRingUrl, are left out of the Parcel and come back with default values. toSimpleJson builds a
 * fastjson string with some keys stripped, and clone gives a shallow copy.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.gson.Gson;

import java.util.List;

public class UserInfo implements Parcelable, Cloneable {

    public String id;

    public String name;
    public String sig = "";
    public String birthday;
    public Photo photo;
    public int gender;
    public int age;
    public String cc;
    public boolean vip = false;
    public boolean online;
    public int distance;
    public int created_at;
    public int od;
    public int constellation;
    public boolean certified;
    public String real_name;
    public String idcard;
    public String coin;
    // Speed-up (flash) cards the user holds.
    public int flash;
    public int chance1;

    public String invite_code;

    public boolean signup_success;
    public UserInfoBean.ResultBean.NotifySettingBean notify_setting;
    public int follow_state = 0;
    public List<Tag> tags;
    public int follow_num;
    public int fans_num;
    public int self_roomid;
    public int roomid;
    public long coinlv;
    public int charmlv;
    public int viplvl;
    public int curr_lvl_exp;
    public int lvl_up_need_exp;
    public List<ReceivedGiftItem> gift_history;

    public boolean is_official = false;

    public String virtual_distance;

    public int power;

    public int couponNum;

    public boolean isOnMicr;
    public boolean isInvited;
    public BindAccount binding;
    public String charm;
    public FamilyBean family;
    public EffectBean effect_map;
    public int team;
    public int[] effect;

    public String no;

    public String career;

    // Profile texts and the voice-call state the profile screen shows; not parceled.
    public String school;
    public String character;
    public String propagand;
    public int call_voice_state;

    public String headRingUrl;
    public String mate_id;
    private int cpState;
    public int uno;

    /**
     * A non-empty mate_id forces the state to 2.
     */
    public int getCpState() {
        // Also writes 2 into cpState, so a later writeToParcel or clone carries 2 even if mate_id
        // is cleared afterwards.
        if (!TextUtils.isEmpty(mate_id)) {
            cpState = 2;
            return 2;
        }
        return cpState;
    }

    public void setCpState(int cpState) {
        this.cpState = cpState;
    }

    /**
     * Serializes with fastjson, parses the text back into a JSONObject, drops the photos, tags,
     * gifts and two constellation keys, and serializes again. Removing a key that is absent does
     * nothing, so the containsKey checks only guard and the two unguarded removes are equally
     * harmless.
     */
    public String toSimpleJson() {
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(this));
        if (jsonObject.containsKey("photos"))
            jsonObject.remove("photos");
        if (jsonObject.containsKey("tags"))
            jsonObject.remove("tags");
        if (jsonObject.containsKey("gifts"))
            jsonObject.remove("gifts");
        jsonObject.remove("constellationValue");
        jsonObject.remove("constellationValueE");
        return jsonObject.toJSONString();
    }


    /**
     * Reads in the exact order writeToParcel writes. A field inserted in one method and not at the
     * same place in the other shifts every later read.
     */
    protected UserInfo(Parcel p) {
        id = p.readString();
        name = p.readString();
        birthday = p.readString();
        photo = p.readParcelable(Photo.class.getClassLoader());
        gender = p.readInt();
        age = p.readInt();
        cc = p.readString();
        vip = p.readByte() != 0;
        online = p.readByte() != 0;
        distance = p.readInt();
        created_at = p.readInt();
        od = p.readInt();
        constellation = p.readInt();
        certified = p.readByte() != 0;
        real_name = p.readString();
        idcard = p.readString();
        coin = p.readString();
        flash = p.readInt();
        chance1 = p.readInt();
        invite_code = p.readString();
        signup_success = p.readByte() != 0;
        notify_setting = p.readParcelable(UserInfoBean.ResultBean.NotifySettingBean.class.getClassLoader());
        follow_state = p.readInt();
        follow_num = p.readInt();
        fans_num = p.readInt();
        self_roomid = p.readInt();
        roomid = p.readInt();
        is_official = p.readByte() != 0;
        sig = p.readString();
        career = p.readString();

        binding = p.readParcelable(BindAccount.class.getClassLoader());
        effect_map = p.readParcelable(EffectBean.class.getClassLoader());
        // createIntArray pairs with writeIntArray and gives back null when a null array was
        // written.
        effect = p.createIntArray();
        coinlv = p.readLong();
        charmlv = p.readInt();
        viplvl = p.readInt();
        curr_lvl_exp = p.readInt();
        lvl_up_need_exp = p.readInt();
        power=p.readInt();
        couponNum=p.readInt();
        virtual_distance = p.readString();
        charm = p.readString();
        mate_id = p.readString();
        cpState=p.readInt();
        uno=p.readInt();
    }

    public UserInfo() {

    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Copies by writing userInfo to JSON and reading that JSON as UserFull.result; ok on the
     * returned UserFull stays null.
     */
    public static UserFull castToUserFull(UserInfo userInfo) {
        Gson gson = new Gson();
        UserFull userFull = new UserFull();
        UserFull.result result = gson.fromJson(gson.toJson(userInfo), UserFull.result.class);
        userFull.setResult(result);
        return userFull;
    }

    /**
     * Returns null when the bean or its result is null; otherwise the result is copied into a new
     * UserInfo through JSON.
     */
    public static UserInfo castToUserInfo(UserInfoBean userInfoBean) {
        Gson gson = new Gson();
        if (userInfoBean == null)
            return null;
        if (userInfoBean.getResult() == null)
            return null;
        return gson.fromJson(gson.toJson(userInfoBean.getResult()), UserInfo.class);
    }

    /**
     * A null input gives null; otherwise a JSON copy of userInfo is wrapped in a new bean whose ok
     * is set to true.
     */
    public static UserInfoBean castToUserInfoBean(UserInfo userInfo) {
        Gson gson = new Gson();
        if (userInfo == null)
            return null;
        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.setOk(true);
        userInfoBean.setResult(gson.fromJson(gson.toJson(userInfo), UserInfoBean.ResultBean.class));
        return userInfoBean;
    }

    /**
     * Drops the last two characters, e.g. "10086ab" gives "10086". id must be non-null and at
     * least two characters long, or substring throws.
     */
    public static String castUserId(String id) {
        return id.substring(0, id.length() - 2);
    }

    /**
     * A null or empty coin counts as 0. Otherwise the string is parsed, e.g. "250" gives 250, and
     * a non-numeric value throws NumberFormatException.
     */
    public long getCoin() {
        if (TextUtils.isEmpty(this.coin)) {
            return 0;
        }
        return Long.parseLong(coin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(birthday);
        dest.writeParcelable(photo, flags);
        dest.writeInt(gender);
        dest.writeInt(age);
        dest.writeString(cc);
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeInt(distance);
        dest.writeInt(created_at);
        dest.writeInt(od);
        dest.writeInt(constellation);
        dest.writeByte((byte) (certified ? 1 : 0));
        dest.writeString(real_name);
        dest.writeString(idcard);
        dest.writeString(coin);
        dest.writeInt(flash);
        dest.writeInt(chance1);
        dest.writeString(invite_code);
        dest.writeByte((byte) (signup_success ? 1 : 0));
        dest.writeParcelable(notify_setting, flags);
        dest.writeInt(follow_state);
        dest.writeInt(follow_num);
        dest.writeInt(fans_num);
        dest.writeInt(self_roomid);
        dest.writeInt(roomid);
        dest.writeByte((byte) (is_official ? 1 : 0));
        dest.writeString(sig);
        dest.writeString(career);
        dest.writeParcelable(binding, flags);

        dest.writeParcelable(effect_map, flags);
        dest.writeIntArray(effect);
        dest.writeLong(coinlv);
        dest.writeInt(charmlv);
        dest.writeInt(viplvl);
        dest.writeInt(curr_lvl_exp);
        dest.writeInt(lvl_up_need_exp);
        dest.writeInt(power);
        dest.writeInt(couponNum);
        dest.writeString(virtual_distance);
        dest.writeString(charm);
        dest.writeString(mate_id);
        dest.writeInt(cpState);
        dest.writeInt(uno);
    }


    /**
     * Object.clone makes a shallow copy, so photo, tags, effect and the other object fields are
     * shared with the original, and changing one list changes both.
     */
    @Override
    public UserInfo clone() {
        try {
            return (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
