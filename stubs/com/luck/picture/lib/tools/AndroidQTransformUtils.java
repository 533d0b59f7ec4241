// Part of the stand-in for the PictureSelector 2.5.x fork (com.luck.picture.lib): from Android 10 a
// picked item is a content:// URI; this copies it into the app's own storage so it can be used as
// a file.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Environment;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;

public final class AndroidQTransformUtils {

    private AndroidQTransformUtils() {
    }

    /**
     * Copies media (its path: a content URI or a file) to fileName in the app's external files
     * folder for its kind (Movies, Pictures or Music; the cache when there is no external storage)
     * and returns the copy's path, or null when it cannot be copied.
     */
    public static String getPathToAndroidQ(Context context, String fileName, LocalMedia media) {
        String type = PictureMimeType.eqVideo(media.getMimeType()) ? Environment.DIRECTORY_MOVIES
                : PictureMimeType.eqAudio(media.getMimeType()) ? Environment.DIRECTORY_MUSIC
                : Environment.DIRECTORY_PICTURES;
        File dir = context.getExternalFilesDir(type);
        if (dir == null) dir = context.getCacheDir();
        File target = new File(dir, fileName.replace('/', '_'));
        try {
            if (!dir.exists() && !dir.mkdirs()) return null;
            PictureFileUtils.copy(context, media.getPath(), target);
            return target.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            target.delete();
            return null;
        }
    }
}
