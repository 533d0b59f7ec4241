// Part of the stand-in for the PictureSelector 2.5.x fork (com.luck.picture.lib): reads a media
// file's length with the platform's MediaMetadataRetriever.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public final class MediaUtils {

    private MediaUtils() {
    }

    /**
     * Length in milliseconds of the audio or video at path (a file path, or a content:// URI
     * string; isAndroidQ reads path as a URI in any case); 0 when it cannot be read.
     */
    public static long extractDuration(Context context, boolean isAndroidQ, String path) {
        if (path == null || path.isEmpty()) return 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (isAndroidQ || path.startsWith("content://") || path.startsWith("file://")) {
                retriever.setDataSource(context, Uri.parse(path));
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }
}
