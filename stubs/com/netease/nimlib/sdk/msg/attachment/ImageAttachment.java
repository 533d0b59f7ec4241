// Stand-in for the NetEase NIM SDK ImageAttachment: an image file sent with a message. The in-process IM client
// keeps the file where it is; once the message is stored its url is the file's own file:// address.
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class ImageAttachment implements MsgAttachment {
    private String path;
    private String url;
    private String displayName;
    private long size;
    private int width;
    private int height;

    public ImageAttachment() {
    }

    public ImageAttachment(File file, String displayName) {
        this.path = file.getAbsolutePath();
        this.displayName = displayName != null ? displayName : file.getName();
        this.size = file.length();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(path, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        } catch (RuntimeException e) {
            width = 0;
            height = 0;
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The local file serves as its own thumbnail. */
    public String getThumbPath() {
        return path != null && new File(path).exists() ? path : null;
    }

    public String getThumbUrl() {
        return url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        try {
            if (!send && path != null) object.put("path", path);
            object.put("url", url);
            object.put("name", displayName);
            object.put("size", size);
            object.put("w", width);
            object.put("h", height);
        } catch (JSONException ignored) {
        }
        return object.toString();
    }
}
