package com.zalrorel.winkchat.view.emoji;

/**
 * One tab of the sticker panel (StickerManager): its key name, its title and whether the app
 * itself provides it.
 */
public class StickerCategory {
    public final String name;
    public final String title;
    public final boolean system;

    public StickerCategory(String name, String title, boolean system) {
        this.name = name;
        this.title = title;
        this.system = system;
    }
}
