/*
 * Models a "user.registered" payload. parseData copies the nested "user" object field by field
 * into a new User, adding a Photo when "photo" is present, and getUser returns that User. packData
 * returns an empty object, so the user is not written back.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.model.beans.Photo;
import com.zalrorel.winkchat.model.beans.User;

/**
 * 注册消息
 */
public class SystemUserInformAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "user.registered";

    private Photo photo;
    private User user;


    public SystemUserInformAttachment() {
        super(ACTION_TYPE);
    }

    public User getUser() {
        return user;
    }

    @Override
    protected void parseData(JSONObject data) {
        // If the key is absent, user stays null and getUser callers must handle that. A key mapped
        // to null passes containsKey, and the following getString then throws.
        if (data.containsKey("user")) {
            JSONObject jsonUser = data.getJSONObject("user");
            user = new User();
            user.setId(jsonUser.getString("id"));
            user.setName(jsonUser.getString("name"));
            // Missing gender, age, height and weight read as 0, and missing vip and online read as
            // false, through getIntValue and getBooleanValue.
            user.setGender(jsonUser.getIntValue("gender"));
            user.setAge(jsonUser.getIntValue("age"));
            user.setCc(jsonUser.getString("cc"));
            user.setHeight(jsonUser.getIntValue("height"));
            user.setWeight(jsonUser.getIntValue("weight"));
            user.setVip(jsonUser.getBooleanValue("vip"));
            user.setOnline(jsonUser.getBooleanValue("online"));

            JSONObject jsonPhoto = jsonUser.getJSONObject("photo");
            // setPhoto is called only when the nested photo object exists.
            if (jsonPhoto != null) {
                Photo photo = new Photo();
                photo.setSmall_url(jsonPhoto.getString("small_url"));
                photo.setBig_url(jsonPhoto.getString("big_url"));
                photo.setHash(jsonPhoto.getString("hash"));
                photo.setId(jsonPhoto.getIntValue("id"));
                user.setPhoto(photo);
            }
        }
    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }

}
