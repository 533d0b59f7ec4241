// Part of the stand-in for the SVGAPlayer fork (com.opensource.svgaplayer): the images and texts a
// caller puts in place of named layers of an animation. They are kept by layer name; this stand-in
// does not draw them.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.text.StaticLayout;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {

    private final Map<String, Bitmap> dynamicImage = new HashMap<>();
    private final Map<String, String> dynamicImageUrl = new HashMap<>();
    private final Map<String, StaticLayout> dynamicStaticLayoutText = new HashMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImage.put(forKey, bitmap);
    }

    /** The image at url (to be loaded when drawn) replaces the layer forKey. */
    public void setDynamicImage(String url, String forKey) {
        dynamicImageUrl.put(forKey, url);
    }

    public void setDynamicText(StaticLayout layoutText, String forKey) {
        dynamicStaticLayoutText.put(forKey, layoutText);
    }

    public Map<String, Bitmap> getDynamicImage() {
        return dynamicImage;
    }

    public Map<String, String> getDynamicImageUrl() {
        return dynamicImageUrl;
    }

    public Map<String, StaticLayout> getDynamicStaticLayoutText() {
        return dynamicStaticLayoutText;
    }
}
