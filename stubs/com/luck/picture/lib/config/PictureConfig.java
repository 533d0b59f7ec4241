// Part of the stand-in for the PictureSelector 2.5.x fork (com.luck.picture.lib), which no registry
// serves: the selection modes and the request code the app uses.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    /** Request code of forResult(int) when the app uses the usual one. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
