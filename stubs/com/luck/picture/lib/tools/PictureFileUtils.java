// Part of the stand-in for the PictureSelector 2.5.x fork (com.luck.picture.lib): file helpers. The
// app reads an image's EXIF rotation through readPictureDegree; the picker uses the rest.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PictureFileUtils {

    private PictureFileUtils() {
    }

    /** Clockwise degrees (0, 90, 180, 270) the image at path (file or content URI) must turn to stand upright. */
    public static int readPictureDegree(Context context, String path) {
        try (InputStream in = openInputStream(context, path)) {
            if (in == null) return 0;
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** Opens a file path or a content:// / file:// URI string. */
    public static InputStream openInputStream(Context context, String path) throws IOException {
        if (path == null) return null;
        if (path.startsWith("content://") || path.startsWith("file://")) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(path);
    }

    /** Copies what path names into target. */
    public static void copy(Context context, String path, File target) throws IOException {
        try (InputStream in = openInputStream(context, path); OutputStream out = new FileOutputStream(target)) {
            if (in == null) throw new IOException("cannot open " + path);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    /** The folder for files a pick writes: dirPath if given, else the app's cache. */
    public static File outputDir(Context context, String dirPath) throws IOException {
        File dir = dirPath != null && !dirPath.isEmpty() ? new File(dirPath) : context.getCacheDir();
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        return dir;
    }
}
