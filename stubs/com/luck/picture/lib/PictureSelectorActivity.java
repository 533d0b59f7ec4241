// Part of the stand-in for the PictureSelector 2.5.x fork (com.luck.picture.lib): the screenless
// activity behind forIntent / forResult and startCropWithIntent. A pick opens the system's content
// picker (ACTION_GET_CONTENT, several items when the config allows), describes each chosen item,
// drops those outside the config's limits, then, for images, crops (centred, to the config's
// ratio) and compresses (through Luban) as asked, and returns the items as LocalMedia (see
// PictureSelector.obtainMultipleResult), or to the OnResultCallbackListener. A crop intent crops
// the given images the same way and returns the written files (PictureSelector.multiCropHandleResult).
// Crops have no interactive screen here: the largest centred area of the ratio is kept (the whole
// image, turned upright, when no ratio is fixed).
// Needs a manifest entry: <activity android:name="com.luck.picture.lib.PictureSelectorActivity"
// android:theme="@android:style/Theme.Translucent.NoTitleBar"/>.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.model.LocalMediaLoader;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import top.zibin.luban.Luban;

public class PictureSelectorActivity extends Activity {

    private static final String EXTRA_CONFIG = "picture_config";
    private static final String EXTRA_CROP_PATHS = "picture_crop_paths";
    private static final String EXTRA_USE_LISTENER = "picture_use_listener";
    private static final String STATE_STARTED = "picture_started";
    private static final int REQUEST_PICK = 0x7031;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** The listener of the one pick started with forResult(listener). */
    private static OnResultCallbackListener pendingListener;

    private PictureSelectionConfig config;
    private boolean started;

    static Intent pickIntent(Context context, PictureSelectionConfig config) {
        return new Intent(context, PictureSelectorActivity.class).putExtra(EXTRA_CONFIG, config);
    }

    static Intent pickIntent(Context context, PictureSelectionConfig config, OnResultCallbackListener listener) {
        pendingListener = listener;
        return pickIntent(context, config).putExtra(EXTRA_USE_LISTENER, true);
    }

    static Intent cropIntent(Context context, ArrayList<String> paths, PictureSelectionConfig config) {
        return new Intent(context, PictureSelectorActivity.class)
                .putExtra(EXTRA_CONFIG, config)
                .putStringArrayListExtra(EXTRA_CROP_PATHS, paths);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (PictureSelectionConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) config = new PictureSelectionConfig();
        started = savedInstanceState != null && savedInstanceState.getBoolean(STATE_STARTED);
        if (started) return;
        started = true;
        final ArrayList<String> cropPaths = getIntent().getStringArrayListExtra(EXTRA_CROP_PATHS);
        if (cropPaths != null) {
            runCrop(cropPaths);
        } else {
            openPicker();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_STARTED, started);
    }

    private void openPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        int mode = config.chooseMode;
        if (mode == PictureMimeType.ofAudio()) {
            intent.setType("audio/*");
        } else if (mode == PictureMimeType.ofVideo()) {
            intent.setType("video/*");
        } else if (mode == PictureMimeType.ofAll()) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("image/*");
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount() > 1);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            cancel();
        }
    }

    private int maxCount() {
        if (config.selectionMode == PictureConfig.SINGLE) return 1;
        int max = config.maxSelectNum;
        if (config.chooseMode == PictureMimeType.ofVideo()) max = Math.min(max, Math.max(1, config.maxVideoSelectNum));
        return Math.max(1, max);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        if (resultCode != RESULT_OK || data == null) {
            cancel();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        final Context context = getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            ArrayList<LocalMedia> result = new ArrayList<>();
            for (Uri uri : uris) {
                if (result.size() >= maxCount()) break;
                LocalMedia media = LocalMediaLoader.describe(context, uri);
                if (!LocalMediaLoader.accepts(config, media)) continue;
                if (media.getChooseModel() == PictureMimeType.ofImage() && !PictureMimeType.isGif(media.getMimeType())) {
                    processImage(context, uri, media);
                }
                result.add(media);
            }
            main.post(() -> deliver(result));
        });
    }

    /** Crops and compresses one picked image as the config asks; on failure it stays as picked. */
    private void processImage(Context context, Uri uri, LocalMedia media) {
        try {
            String source = uri.toString();
            if (config.enableCrop) {
                File cut = crop(context, source, config.aspect_ratio_x, config.aspect_ratio_y, config.cutOutQuality, config.compressSavePath);
                media.setCutPath(cut.getAbsolutePath());
                media.setCut(true);
                source = cut.getAbsolutePath();
            }
            if (config.isCompress) {
                File dir = PictureFileUtils.outputDir(context, config.compressSavePath);
                File input = new File(source);
                if (!media.isCut()) {
                    input = new File(dir, "picture_" + System.nanoTime() + extension(media.getMimeType()));
                    PictureFileUtils.copy(context, source, input);
                }
                File compressed = Luban.with(context).ignoreBy(config.minimumCompressSize).load(input).get().get(0);
                if (!compressed.equals(input)) {
                    File moved = new File(dir, compressed.getName());
                    if (compressed.renameTo(moved)) compressed = moved;
                    if (!media.isCut()) input.delete();
                }
                media.setCompressPath(compressed.getAbsolutePath());
                media.setCompressed(true);
            }
        } catch (IOException | RuntimeException e) {
            // the item goes back as picked
        }
    }

    private static String extension(String mimeType) {
        if ("image/png".equals(mimeType)) return ".png";
        if ("image/webp".equals(mimeType)) return ".webp";
        return ".jpg";
    }

    private void runCrop(final ArrayList<String> paths) {
        final Context context = getApplicationContext();
        final boolean fixed = config.fixedProportion;
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            ArrayList<String> result = new ArrayList<>();
            for (String path : paths) {
                try {
                    result.add(crop(context, path, fixed ? config.aspect_ratio_x : 0, fixed ? config.aspect_ratio_y : 0,
                            config.cropCompressQuality, config.compressSavePath).getAbsolutePath());
                } catch (IOException | RuntimeException e) {
                    // an image that cannot be read is left out
                }
            }
            main.post(() -> {
                if (result.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(PictureSelector.EXTRA_CROP_RESULT, result));
                }
                finish();
            });
        });
    }

    /**
     * Writes the image at path (file or content URI), turned upright and cut to the largest centred
     * area of ratio x : y (no cut when either is 0), as a JPEG of the given quality into dirPath
     * (the cache when null).
     */
    static File crop(Context context, String path, int x, int y, int quality, String dirPath) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = PictureFileUtils.openInputStream(context, path)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= 2048) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = PictureFileUtils.openInputStream(context, path)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) throw new IOException("cannot decode " + path);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int degree = PictureFileUtils.readPictureDegree(context, path);
        boolean turned = degree == 90 || degree == 270;
        int uprightWidth = turned ? height : width;
        int uprightHeight = turned ? width : height;
        int cutWidth = uprightWidth;
        int cutHeight = uprightHeight;
        if (x > 0 && y > 0) {
            if ((long) uprightWidth * y > (long) uprightHeight * x) {
                cutWidth = (int) ((long) uprightHeight * x / y);
            } else {
                cutHeight = (int) ((long) uprightWidth * y / x);
            }
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The cut area, taken back into the unturned bitmap's coordinates.
        int left = (uprightWidth - cutWidth) / 2;
        int top = (uprightHeight - cutHeight) / 2;
        int srcLeft = turned ? top : left;
        int srcTop = turned ? left : top;
        int srcWidth = turned ? cutHeight : cutWidth;
        int srcHeight = turned ? cutWidth : cutHeight;
        if (degree == 90) srcTop = height - srcTop - srcHeight;
        if (degree == 270) srcLeft = width - srcLeft - srcWidth;
        if (degree == 180) {
            srcLeft = width - srcLeft - srcWidth;
            srcTop = height - srcTop - srcHeight;
        }
        Bitmap cut = Bitmap.createBitmap(bitmap, srcLeft, srcTop, srcWidth, srcHeight, matrix, true);
        File dir = PictureFileUtils.outputDir(context, dirPath);
        File target = new File(dir, "crop_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(target)) {
            cut.compress(Bitmap.CompressFormat.JPEG, Math.max(1, Math.min(100, quality)), out);
        } finally {
            if (cut != bitmap) cut.recycle();
            bitmap.recycle();
        }
        return target;
    }

    private void deliver(ArrayList<LocalMedia> result) {
        if (getIntent().getBooleanExtra(EXTRA_USE_LISTENER, false)) {
            OnResultCallbackListener listener = pendingListener;
            pendingListener = null;
            if (listener != null) listener.onResult(result);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(PictureSelector.EXTRA_RESULT_SELECTION, result));
        }
        finish();
    }

    private void cancel() {
        if (getIntent().getBooleanExtra(EXTRA_USE_LISTENER, false)) {
            OnResultCallbackListener listener = pendingListener;
            pendingListener = null;
            if (listener != null) listener.onCancel();
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
