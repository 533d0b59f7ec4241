/*
 * Loads preview images with Glide and reports each outcome to the preview's target; requests are
 * tied to the page fragment, and onStop and clearMemory pass that page's lifecycle and memory
 * events on to Glide.
 */
package com.zalrorel.winkchat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

/**
 * The image loader of the photo preview (ZoomMediaLoader): Glide, tied to the page fragment.
 */
public class PreImageLoader implements IZoomMediaLoader {
    @Override
    public void displayImage(@NonNull Fragment context, @NonNull String path, ImageView imageView, @NonNull final MySimpleTarget target) {
        Glide.with(context).load(path).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> t, boolean isFirstResource) {
                // The target gets the failure signal but no error drawable.
                target.onLoadFailed(null);
                // Returning false in both callbacks lets Glide still set the image, or its error
                // state, on the ImageView itself.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t, DataSource dataSource, boolean isFirstResource) {
                target.onResourceReady();
                return false;
            }
        }).into(imageView);
    }

    @Override
    public void onStop(@NonNull Fragment context) {
        Glide.with(context).onStop();
    }

    @Override
    public void clearMemory(@NonNull Context c) {
        // Glide expects this call on the main thread.
        Glide.get(c).clearMemory();
    }
}
