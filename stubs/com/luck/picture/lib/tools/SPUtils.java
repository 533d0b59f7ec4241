// Part of the stand-in for the PictureSelector 2.5.x fork (com.luck.picture.lib): a small wrapper over
// one SharedPreferences file, which the app also uses for a few flags of its own. Needs
// PictureSelectionConfig.init(context, ...) to have run.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.luck.picture.lib.config.PictureSelectionConfig;

public final class SPUtils {

    private static final String NAME = "picture_selector_preferences";
    private static SPUtils instance;

    private final SharedPreferences preferences;

    private SPUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils(PictureSelectionConfig.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE));
        }
        return instance;
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
