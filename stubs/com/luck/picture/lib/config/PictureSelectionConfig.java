// Part of the stand-in for the PictureSelector 2.5.x fork (com.luck.picture.lib): the settings of a
// pick or crop. The app writes some fields directly (privateCreateCropConfig) and the builder
// (PictureSelectionModel) writes the rest. The fork-only init() takes the application context (and
// the app's resource config object, which is kept as given) once at start-up; getInstance() is the
// shared config the app fills for crops.
package com.luck.picture.lib.config;

import android.content.Context;

import com.luck.picture.lib.style.PictureCropParameterStyle;

import java.io.Serializable;

public final class PictureSelectionConfig implements Serializable {

    private static Context appContext;
    private static Object resourcesConfig;
    private static PictureSelectionConfig instance;

    /** PictureMimeType.ofAll() / ofImage() / ofVideo() / ofAudio(). */
    public int chooseMode = PictureMimeType.ofImage();
    public int selectionMode = PictureConfig.MULTIPLE;
    public int maxSelectNum = 9;
    public int minSelectNum;
    public int maxVideoSelectNum = 1;
    public int minVideoSelectNum;
    public boolean isGif;
    /** Largest file listed, in MB; 0 for no limit. */
    public int queryMaxFileSize;
    /** Shortest and longest audio or video listed, in seconds; 0 for no limit. */
    public int videoMinSecond;
    public int videoMaxSecond;
    public boolean isCompress;
    /** Images of this size in KB or less are not compressed. */
    public int minimumCompressSize = 100;
    public int compressQuality = 80;
    public String compressSavePath;
    public boolean enableCrop;
    /** JPEG quality of images cropped during a pick. */
    public int cutOutQuality = 90;
    /** JPEG quality of images cropped through PictureSelector.startCropWithIntent. */
    public int cropCompressQuality = 90;
    public int aspect_ratio_x;
    public int aspect_ratio_y;
    /** The crop keeps aspect_ratio_x : aspect_ratio_y. */
    public boolean fixedProportion;
    public boolean isAndroidQTransform;

    // Settings of the library's own picking and cropping screens. This stand-in picks through the
    // system's picker and crops without a screen, so they are kept only.
    public boolean isWeChatStyle;
    public int themeStyleId;
    public PictureCropParameterStyle cropStyle;
    public boolean hideBottomControls;
    public int requestedOrientation = -1;
    public boolean circleDimmedLayer;
    public boolean freeStyleCropEnabled;
    public boolean showCropFrame = true;
    public boolean showCropGrid = true;
    public boolean rotateEnabled = true;
    public boolean scaleEnabled = true;
    public boolean isDragFrame = true;
    public boolean isMultipleSkipCrop = true;
    public boolean isMultipleRecyclerAnimation;

    public static void init(Context context, Object pictureResourcesConfig) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        resourcesConfig = pictureResourcesConfig;
    }

    public static Context getAppContext() {
        if (appContext == null) {
            throw new IllegalStateException("PictureSelectionConfig.init(context, ...) was not called");
        }
        return appContext;
    }

    public static Object getResourcesConfig() {
        return resourcesConfig;
    }

    public static synchronized PictureSelectionConfig getInstance() {
        if (instance == null) instance = new PictureSelectionConfig();
        return instance;
    }
}
