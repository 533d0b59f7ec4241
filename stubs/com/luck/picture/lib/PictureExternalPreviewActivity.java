// Part of the stand-in for the PictureSelector 2.5.x fork (com.luck.picture.lib): the full-screen
// preview openExternalPreview opens. Built in code (no resources): a black pager of zoomable images
// (photoview2's PhotoView) loaded with Glide, with a "n/total" counter; a tap or back closes it.
// Needs a manifest entry: <activity android:name="com.luck.picture.lib.PictureExternalPreviewActivity"/>.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab2.photoview2.PhotoView;

/**
 * Reads the path list and start page from the extras that intent() writes, and closes at once when
 * the list is missing or empty. The start page is clamped into the list, so position 5 with three
 * paths opens the third page, and -1 opens the first. Each page loads its path with Glide, as a
 * Uri when it contains "://" and as a File otherwise. The counter is set once at start and again
 * on each page change.
 */
public class PictureExternalPreviewActivity extends Activity {

    private static final String EXTRA_PATHS = "picture_preview_paths";
    private static final String EXTRA_POSITION = "picture_preview_position";

    static Intent intent(Context context, ArrayList<String> paths, int position) {
        return new Intent(context, PictureExternalPreviewActivity.class)
                .putStringArrayListExtra(EXTRA_PATHS, paths)
                .putExtra(EXTRA_POSITION, position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        int position = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), paths.size() - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        counter.setTextSize(16);
        FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        counterParams.topMargin = (int) (32 * getResources().getDisplayMetrics().density);
        root.addView(counter, counterParams);
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int i) {
                PhotoView photoView = new PhotoView(container.getContext());
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                photoView.setOnViewTapListener((view, x, y) -> close());
                photoView.setOnPhotoTapListener((view, x, y) -> close());
                String path = paths.get(i);
                Object model = path.contains("://") ? Uri.parse(path) : new File(path);
                Glide.with(PictureExternalPreviewActivity.this).load(model).into(photoView);
                container.addView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return photoView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int i, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                counter.setText((i + 1) + "/" + paths.size());
            }
        });
        pager.setCurrentItem(position, false);
        counter.setText((position + 1) + "/" + paths.size());
    }

    private void close() {
        finish();
        overridePendingTransition(0, 0);
    }
}
