// Part of the stand-in for the PictureSelector 2.5.x fork (com.luck.picture.lib): the colours of a
// crop screen's title bar. The stand-in crops without a screen (see PictureSelectorActivity), so
// these are kept with the config only.
package com.luck.picture.lib.style;

import java.io.Serializable;

public class PictureCropParameterStyle implements Serializable {
    public int cropTitleBarBackgroundColor;
    public int cropStatusBarColorPrimaryDark;
    public int cropTitleColor;
    public boolean isChangeStatusBarFontColor;

    public PictureCropParameterStyle(int cropTitleBarBackgroundColor, int cropStatusBarColorPrimaryDark,
                                     int cropTitleColor, boolean isChangeStatusBarFontColor) {
        this.cropTitleBarBackgroundColor = cropTitleBarBackgroundColor;
        this.cropStatusBarColorPrimaryDark = cropStatusBarColorPrimaryDark;
        this.cropTitleColor = cropTitleColor;
        this.isChangeStatusBarFontColor = isChangeStatusBarFontColor;
    }
}
