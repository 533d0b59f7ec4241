/*
 * Static helpers for video files: downloading a URL into the public external storage root and
 * asking the media scanner to index it, reading duration, size and bitrate through
 * MediaMetadataRetriever, making thumbnails, and trimming or re-encoding with
 * com.hw.videoprocessor. The compression methods first call the metadata helpers to choose between
 * a plain copy and a processor run. A processor run caps the shorter side at 720 and limits
 * bitrate. Processed and copied outputs go in the public external storage root under the input
 * name with "_15" inserted before the extension. The background variants run on a new Thread and
 * report through CutVideoCallback on the UI thread, so their Context must be an Activity.
 */
package com.zalrorel.winkchat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.extend.AnyExtendFunKt;
import com.zalrorel.winkchat.view.toast.IToast;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoUtil {

    /**
     * Takes the file name from the text after the last '/' and appends ".mp4" when it has no dot,
     * so ".../v/abc" becomes "abc.mp4". The file is written in the public external storage root
     * and replaces a file of the same name. The download runs on PayUtil's single-thread executor,
     * so it starts only after tasks already submitted there.
     */
    public static void down(final Activity mContext,final String url) {



        String tmpFileName = url.substring(url.lastIndexOf("/") + 1);

        if(tmpFileName.indexOf(".") < 0) {
            tmpFileName = tmpFileName + ".mp4";
        }

        final String filePath = Environment.getExternalStoragePublicDirectory("") + File.separator + tmpFileName;

        // Runs on the UI thread after a successful download. It broadcasts a media-scan request
        // for the saved path and shows the save-success toast, or does nothing when the Activity
        // is null.
        final Runnable scanTask = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(filePath)));
                if (mContext != null) {
                    mContext.sendBroadcast(intent);
                    IToast.show(mContext, mContext.getResources().getString(R.string.UserInfo_SaveVideoSuccess));
                }
            }
        };
        // DOWNLOAD logs its own failures and returns false, so the scan task is posted only after
        // a complete download.
        PayUtil.INSTANCE.getSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {

                boolean saved = DOWNLOAD(url, filePath);

                if (saved && mContext != null && scanTask != null) {
                    mContext.runOnUiThread(scanTask);
                }
            }
        });
    }


    /**
     * Copies the response body to filePath in 1024-byte reads; any exception is logged and not
     * rethrown, and false is returned.
     */
    private static boolean DOWNLOAD(String url, String filePath) {

        try {
            // 构造URL
            URL tempUrl = new URL(url);
            // 打开连接
            URLConnection con = tempUrl.openConnection();
            // 输入流
            try (InputStream in = con.getInputStream()) {

            // 1K的数据缓冲


            byte[] bs = new byte[1024];

            // 读取到的数据长度
            int len;
            // 输出的文件流


            try (OutputStream os = new FileOutputStream(filePath)) {

            // 开始读取
            while ((len = in.read(bs)) != -1) {
                // Writes only the len bytes actually read, because the last read usually fills
                // less than the 1024-byte buffer.
                os.write(bs, 0, len);
            }

            // 完毕，关闭所有链接
            os.close();
            in.close();
            }
            }
            // Reached only after read returns -1 for end of stream and both streams are closed, so
            // true means the whole body was copied.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("TAG","e.getMessage() --- " +e.getMessage());
            return false;
        }


    }


    /**
     * 把文件保存到相册
     */
    public static  void  saveToAlbum(Context activity,String mVideoPath){
        // Only broadcasts a media-scan request for the path so the gallery indexes it; the file is
        // not copied or checked for existence. The broadcast and the toast are skipped when the
        // context is null.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        Uri uri = Uri.fromFile(new File(mVideoPath));

        intent.setData(uri);
        if (activity != null) {
            activity.sendBroadcast(intent);

            IToast.show(activity, activity.getResources().getString(R.string.UserInfo_SaveVideoSuccess));
        }
    }

    /**
     * 把文件保存到相册
     */
    public static  void  saveToAlbum(Context activity,File mVideoFile){
        // Same as the path overload, but takes a File.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        Uri uri = Uri.fromFile(mVideoFile);

        intent.setData(uri);
        if (activity != null) {
            activity.sendBroadcast(intent);

            IToast.show(activity, activity.getResources().getString(R.string.UserInfo_SaveVideoSuccess));
        }
    }


    /**
     * 通过路径获取视频第一帧的图片
     */
    public static Bitmap shotThumbnail(String videoPath, int width, int height, int kind) {
        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // extractThumbnail scales and center-crops the frame to width x height.
        // OPTIONS_RECYCLE_INPUT recycles the full-size frame, so only the returned bitmap may be
        // used afterward.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }


    /**
     * 通过路径获取视频第一帧的图片
     */
    public static Bitmap shotThumbnail(String videoPath) {
        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
        // Fixed variant that uses kind 1 and a 96 x 96 crop.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * 获取视频时长
     * @param mediaPath  路径
     * @return  视频时长，ms
     */
    public static long getMediaLength(String mediaPath) {
        long mediaLength = 0;

        // A null or empty path returns 0 before any retriever work.
        if(TextUtils.isEmpty(mediaPath)){
            return 0;
        }

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {

            retr.setDataSource(mediaPath);

            String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 播放时长单位为毫秒
            // A missing duration makes parseLong(null) throw NumberFormatException, which is an
            // IllegalArgumentException. It is uploaded through AnyExtendFunKt.upload and 0 is
            // returned, the same as for a rejected data source.
            mediaLength = Long.parseLong(time);
        }catch (IllegalArgumentException exception){
            AnyExtendFunKt.upload(exception);
        } finally {
            // Released in finally so the retriever's native resources are freed on success and on
            // failure.
            releaseRetriever(retr);
        }
        return mediaLength;
    }

    /**
     * Logs and swallows any exception from release, so cleanup in a finally block cannot replace
     * the caller's result or exception.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            LogUtil.e("video", Log.getStackTraceString(e));
        }
    }



    /**
     * 获取视频的宽高
     * @param videoPath 视频路径
     * @return 视频的宽高 int[] size = new int[2]; size[0] 代表宽度，size[1]表示视频高度
     */
    public static int[] getMediaWidthAndHeight(String videoPath) {

        MediaMetadataRetriever media = new MediaMetadataRetriever();
        String mediaWidth;
        String mediaHeight;
        // setDataSource failures are not caught here and reach the caller, but the retriever is
        // still released.
        try {
            media.setDataSource(videoPath);
            mediaWidth = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            mediaHeight = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } finally {
            releaseRetriever(media);
        }

        int[] size = new int[2];
        int widthInt = 0, heightInt = 0;
        try {
            // A null or non-numeric value leaves that field 0. If only the height fails, the
            // parsed width is kept, so "1280" and null give {1280, 0}.
            widthInt = Integer.parseInt(mediaWidth);
            heightInt = Integer.parseInt(mediaHeight);
        } catch (Exception e) {
            LogUtil.e( "video","获取视频宽高失败:" + Log.getStackTraceString(e));
        }

        size[0] = widthInt;
        size[1] = heightInt;

        return size;
    }

    /**
     * 获取视频码率
     * @param videoPath 视频路径
     * @return 视频码率
     */
    public static long getMediaBitrate(String videoPath) {

        MediaMetadataRetriever media = new MediaMetadataRetriever();
        String mediaBitrate;
        try {
            media.setDataSource(videoPath);
            //获取码率
            mediaBitrate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        } finally {
            releaseRetriever(media);
        }
        long bitrate = 0;
        try {
            // A missing or unparsable bitrate gives 0, which the compression methods treat as
            // unknown and re-encode at 2,000,000.
            bitrate = Long.parseLong(mediaBitrate);
        } catch (Exception e) {
            LogUtil.e( "video", "获取码率失败：" + Log.getStackTraceString(e));
        }
        return bitrate;
    }



    /**
     * 压缩Observable
     */
    public static Observable<File> rxZipVideo(Context context, String videoPath, int startTime, int endTime) {
        // The work runs on the subscribing thread. It emits one File and completes, and any
        // exception thrown inside, including one from the processor, goes to onError.
        return Observable.create(emitter->{

            File tmpVideoFile = new File(videoPath);
            // Size in megabytes: 5,242,880 bytes gives 5.0.
            float tmpContrastFileSize = (tmpVideoFile.length() * 1.0f / 1024f / 1024f);

            long mediaLength = VideoUtil.getMediaLength(videoPath);
            String tmpVideoFileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
            // Inserts "_15" before the last dot, so "clip.mp4" becomes "clip_15.mp4". A name with
            // no dot makes substring throw.
            String tmpEncoderVideoFileName = tmpVideoFileName.substring(0, tmpVideoFileName.lastIndexOf(".")) + "_15" + tmpVideoFileName.substring(tmpVideoFileName.lastIndexOf("."));
            String mEncoderVideoFilePath = Environment.getExternalStoragePublicDirectory("") + File.separator + tmpEncoderVideoFileName;


            // 文件较小且时长不超过15.5秒时不压缩，直接复制
            if (mediaLength / 1000f * 0.6f >tmpContrastFileSize && mediaLength <= (15 * 1000 + 500)) {
                // Copies instead of encoding when the file averages under 0.6 MB per second and
                // lasts at most 15,500 ms. For example, a 10,000 ms clip of 5 MB gives 6.0 > 5.0
                // and is copied.
                FileUtil.copyFile(tmpVideoFile, new File(mEncoderVideoFilePath));
                LogUtil.e("test","no process");
                emitter.onNext(new File(mEncoderVideoFilePath));
                emitter.onComplete();
                return;
            }

            int[] tmpSize = VideoUtil.getMediaWidthAndHeight(videoPath);
            int width = tmpSize[0];
            int height = tmpSize[1];
            float scale = 1;
            // Caps the shorter side at 720 and keeps the aspect ratio. 1920x1080 gives scale 1.5
            // and output 1280x720, and 1080x1920 gives 720x1280. Equal sides take the width
            // branch.
            if (width > height) {
                if (height > 720) {
                    scale = height / 720.0f;
                }
            } else if (width > 720) {
                scale = width / 720.0f;
            }
            long bitrate = VideoUtil.getMediaBitrate(videoPath);
            boolean isEncoder = false;
            // Re-encodes at 2,000,000 when the source is above that or its bitrate is unknown (0);
            // otherwise the processor gets no bitrate.
            if (bitrate > (2000 * 1000) || bitrate == 0) {
                isEncoder = true;
            }

            if (scale > 1) {
                width = (int) (width * 1.0f / scale);
                height = (int) (height * 1.0f / scale);
            }

            com.hw.videoprocessor.VideoProcessor.Processor mProcessor = com.hw.videoprocessor.VideoProcessor
                    .processor(context)
                    .input(videoPath)
                    .output(mEncoderVideoFilePath)
                    .outWidth(width)
                    .outHeight(height);

            //  是否剪切
            if (endTime > 0 && endTime > startTime && endTime * 1000L < mediaLength) {
                // Trims only when the end is positive, after the start and inside the media, with
                // times given in seconds and turned into milliseconds. Start 2 and end 10 on a
                // 20,000 ms clip give 2000 to 10000, and a negative start becomes 0. endTime *
                // 1000L keeps that comparison in long arithmetic.
                mProcessor.startTimeMs(startTime >= 0 ? startTime * 1000 : 0).endTimeMs(endTime * 1000);
            }
            if (isEncoder) {
                mProcessor.bitrate(2000 * 1000);
            }
            mProcessor.process();
            emitter.onNext(new File(mEncoderVideoFilePath));
            emitter.onComplete();
        });
    }






    /**
     * Makes the same decisions as rxZipVideo, but the metadata reads and any copy run on the
     * calling thread and only processing moves to a new Thread. With isShortClear false the copy
     * shortcut is never taken. When it is taken, callback.complete gets the input path,
     * synchronously on the caller's thread.
     */
    public static void zipVideo(Context context, String videoPath, int startTime, int endTime, boolean isShortClear, CutVideoCallback callback) {
        File tmpVideoFile = new File(videoPath);
        float tmpContrastFileSize = (tmpVideoFile.length() * 1.0f / 1024f / 1024f);

        long mediaLength = VideoUtil.getMediaLength(videoPath);
        String tmpVideoFileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        String tmpEncoderVideoFileName = tmpVideoFileName.substring(0, tmpVideoFileName.lastIndexOf(".")) + "_15" + tmpVideoFileName.substring(tmpVideoFileName.lastIndexOf("."));
        String mEncoderVideoFilePath = Environment.getExternalStoragePublicDirectory("") + File.separator + tmpEncoderVideoFileName;


        // 文件较小且时长不超过15.5秒时不压缩，直接复制
        if (isShortClear) {
            if (mediaLength / 1000f * 0.6f > tmpContrastFileSize && mediaLength <= (15 * 1000 + 500)) {
                FileUtil.copyFile(tmpVideoFile, new File(mEncoderVideoFilePath));
                callback.complete(videoPath);
                return;
            }
        }


        int[] tmpSize = VideoUtil.getMediaWidthAndHeight(videoPath);
        int width = tmpSize[0];
        int height = tmpSize[1];
        float scale = 1;
        if (width > height) {
            if (height > 720) {
                scale = height / 720.0f;
            }
        } else if (width > 720) {
            scale = width / 720.0f;
        }
        long bitrate = VideoUtil.getMediaBitrate(videoPath);
        boolean isEncoder = false;
        if (bitrate > (2000 * 1000) || bitrate == 0) {
            isEncoder = true;
        }
        final float finalScale = scale;
        final boolean finalIsEncoder = isEncoder;

        new Thread(() -> {

            // Working copies, because the lambda cannot reassign the captured width and height.
            int widthTMp = width;
            int heightTmp = height;

            if (finalScale > 1) {
                widthTMp = (int) (widthTMp * 1.0f / finalScale);
                heightTmp = (int) (heightTmp * 1.0f / finalScale);
            }

            com.hw.videoprocessor.VideoProcessor.Processor mProcessor = com.hw.videoprocessor.VideoProcessor
                    .processor(context)
                    .input(videoPath)
                    .output(mEncoderVideoFilePath)
                    .outWidth(widthTMp)
                    .outHeight(heightTmp);

            //  是否剪切
            if (endTime > 0 && endTime > startTime && endTime * 1000L < mediaLength) {
                mProcessor.startTimeMs(startTime >= 0 ? startTime * 1000 : 0).endTimeMs(endTime * 1000);
            }
            if (finalIsEncoder) {
                mProcessor.bitrate(2000 * 1000);
            }
            // If processing fails, the exception is printed and handed to callback.fail, on the UI
            // thread like the result.
            try {
                // The cast requires context to be an Activity, whose UI thread receives the output
                // path.
                mProcessor.process();
                ((Activity) context).runOnUiThread(() -> callback.complete(mEncoderVideoFilePath));
            } catch (Exception e) {
                e.printStackTrace();
                ((Activity) context).runOnUiThread(() -> callback.fail(e));
            }
        }).start();


    }

    /**
     * Result callback for the video methods. complete gets a path and fail gets the exception; the
     * threaded paths call them on the Activity's UI thread.
     */
    public interface CutVideoCallback {
        void complete(String newPath);
        void fail(Exception e);
    }


    /**
     * 剪切视频
     */
    public static void cutVideo(final Context context, final String strMediaPath, final int startTime, final int endTime, final CutVideoCallback callback) {

        // Output is named like the compression methods, with "_15" before the extension in the
        // public external storage root. A name without a dot throws here, on the calling thread.
        final String tmpVideoFileName = strMediaPath.substring(strMediaPath.lastIndexOf("/") + 1);

        final String tmpEncoderVideoFileName = tmpVideoFileName.substring(0, tmpVideoFileName.lastIndexOf(".")) + "_15" + tmpVideoFileName.substring(tmpVideoFileName.lastIndexOf("."));

        final String finalFilePath = Environment.getExternalStoragePublicDirectory("") + File.separator + tmpEncoderVideoFileName;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // startTime and endTime go to the processor unchanged as milliseconds, unlike
                    // zipVideo's seconds. Every cut is encoded at 5,000,000 and no output size is
                    // set.
                    com.hw.videoprocessor.VideoProcessor.processor(context)
                            .input(strMediaPath)
                            .output(finalFilePath)
                                .startTimeMs(startTime)
                                .endTimeMs(endTime)
                                .bitrate(5000 * 1000)
                            .process();

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.complete(finalFilePath);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(() -> callback.fail(e));
                }

            }
        }).start();


    }


    /***
     * 压缩视频
     */
    public static void minVideo(final Context context, final String strMediaPath, final CutVideoCallback callback) {
        // Same output naming as cutVideo, computed on the calling thread.
        final String tmpVideoFileName = strMediaPath.substring(strMediaPath.lastIndexOf("/") + 1);
        final String tmpEncoderVideoFileName = tmpVideoFileName.substring(0, tmpVideoFileName.lastIndexOf(".")) + "_15" + tmpVideoFileName.substring(tmpVideoFileName.lastIndexOf("."));
        final String finalFilePath = Environment.getExternalStoragePublicDirectory("") + File.separator + tmpEncoderVideoFileName;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Re-encodes the whole file at 5,000,000 with no trim and no output size set.
                    // The result or failure is delivered on the Activity's UI thread.
                    com.hw.videoprocessor.VideoProcessor.processor(context)
                            .input(strMediaPath)
                            .output(finalFilePath)
                            .bitrate(5000 * 1000)
                            .process();

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.complete(finalFilePath);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(() -> callback.fail(e));
                }

            }
        }).start();


    }


}
