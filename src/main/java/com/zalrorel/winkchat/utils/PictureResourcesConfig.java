package com.zalrorel.winkchat.utils;

import com.zalrorel.winkchat.R;

/**
 * The look the photo picker takes from the app (PictureSelectionConfig.init): its theme.
 */
public class PictureResourcesConfig {
    public final int themeStyle = R.style.AppTheme;
}
