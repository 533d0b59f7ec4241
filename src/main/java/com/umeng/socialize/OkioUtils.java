/*
 * Encodes a bitmap as JPEG at quality 100 into an in-memory buffer, then writes those bytes to the
 * file through a buffered Okio sink; the streams close on exit and failures reach the caller.
 */
package com.umeng.socialize;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

public class OkioUtils {
    public static void writeBitmapToFile(Bitmap bitmap, File file) throws Exception {
        try (Sink sink = Okio.sink(file);
             BufferedSink bufferedSink = Okio.buffer(sink);
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream();){
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            bufferedSink.write(outputStream.toByteArray());
        } catch (Exception e) {
            throw e;
        }
    }
}
