/*
 * Models a "user.likeyou" payload. parseData rebuilds a User, with an optional Photo, from the
 * nested "user" object and reads an optional scene number. packData returns an empty object, so
 * none of this is written back; getUser exposes the parsed user, or null when the payload had
 * none.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.model.beans.Photo;
import com.zalrorel.winkchat.model.beans.User;

public class SystemLikedAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "user.likeyou";

    private Photo photo;
    private User user;
    private int scene;


    public SystemLikedAttachment() {
        super(ACTION_TYPE);
    }

    public User getUser() {
        return user;
    }

    @Override
    protected void parseData(JSONObject data) {
        // containsKey is true even for a key mapped to null, in which case getJSONObject returns
        // null and the next call throws. Missing numeric and boolean user fields become 0 or
        // false.
        if (data.containsKey("user")) {
            JSONObject jsonUser = data.getJSONObject("user");
            user = new User();
            user.setId(jsonUser.getString("id"));
            user.setName(jsonUser.getString("name"));
            user.setGender(jsonUser.getIntValue("gender"));
            user.setAge(jsonUser.getIntValue("age"));
            user.setCc(jsonUser.getString("cc"));
            user.setHeight(jsonUser.getIntValue("height"));
            user.setWeight(jsonUser.getIntValue("weight"));
            user.setVip(jsonUser.getBooleanValue("vip"));
            user.setOnline(jsonUser.getBooleanValue("online"));

            JSONObject jsonPhoto = jsonUser.getJSONObject("photo");
            // Without a "photo" object, setPhoto is not called on the new User.
            if (jsonPhoto != null) {
                Photo photo = new Photo();
                photo.setSmall_url(jsonPhoto.getString("small_url"));
                photo.setBig_url(jsonPhoto.getString("big_url"));
                photo.setHash(jsonPhoto.getString("hash"));
                photo.setId(jsonPhoto.getIntValue("id"));
                user.setPhoto(photo);
            }
        }

        if (data.containsKey("scene")) {
            // getInteger is unboxed into the int scene, so a "scene" key holding null throws,
            // while a missing key leaves scene at 0.
            scene = data.getInteger("scene");
        }
    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }

}
