/*
 * Stand-in for the Qiyu customer service SDK's theme holder (com.qiyukf.unicorn), which is not served. Nothing sets
 * a custom theme in this app, so there is none.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.theme;

public class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();

    private ThemeConfig themeConfig;

    public static ThemeManager getInstance() {
        return instance;
    }

    public boolean hasCustomTheme() {
        return themeConfig != null;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    /** A custom theme: its main colour. */
    public static class ThemeConfig {
        private final int themeColor;

        public ThemeConfig(int themeColor) {
            this.themeColor = themeColor;
        }

        public int getThemeColor() {
            return themeColor;
        }
    }
}
