// Part of the stand-in for the ZoomPreviewPicture library (com.previewlibrary): the full-screen
// preview that GPreviewBuilder opens. Built in code (no resources): a black pager of zoomable
// images, each loaded through the app's registered IZoomMediaLoader, with a dot or number
// indicator. A tap on an image or back fades the image out and closes the screen.
// Needs a manifest entry: <activity android:name="com.previewlibrary.GPreviewActivity"/>.
package com.previewlibrary;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.MySimpleTarget;
import com.previewlibrary.wight.SmoothImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the items, start position, indicator type and single-show flag from the intent, and
 * finishes at once when there are no items. It clamps the position into range (7 with 3 items
 * becomes 2) and pages through one PageFragment per item; only a page that is current when it is
 * created fades in, and only once. This stub reads only each item's url and ignores getBounds. The
 * preview therefore fades in place rather than growing from the thumbnail's on-screen bounds,
 * unlike the library's preview screen, which animates from those bounds.
 */
public class GPreviewActivity extends FragmentActivity {

    private List<IThumbViewInfo> items = new ArrayList<>();
    private ViewPager viewPager;
    private LinearLayout dots;
    private TextView number;
    private boolean closing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<IThumbViewInfo> data = getIntent().getParcelableArrayListExtra(GPreviewBuilder.KEY_DATA);
        int position = getIntent().getIntExtra(GPreviewBuilder.KEY_POSITION, 0);
        String type = getIntent().getStringExtra(GPreviewBuilder.KEY_TYPE);
        boolean singleShow = getIntent().getBooleanExtra(GPreviewBuilder.KEY_SINGLE_SHOW, false);
        if (data != null) items = data;
        if (items.isEmpty()) {
            finish();
            return;
        }
        position = Math.max(0, Math.min(position, items.size() - 1));
        if (singleShow) {
            items = Collections.singletonList(items.get(position));
            position = 0;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int dp = (int) getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = 24 * dp;
        if (GPreviewBuilder.IndicatorType.Number.name().equals(type)) {
            number = new TextView(this);
            number.setTextColor(Color.WHITE);
            number.setTextSize(16);
            root.addView(number, indicatorParams);
        } else {
            dots = new LinearLayout(this);
            dots.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < items.size(); i++) {
                View dot = new View(this);
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(Color.WHITE);
                dot.setBackground(shape);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7 * dp, 7 * dp);
                lp.leftMargin = lp.rightMargin = 4 * dp;
                dots.addView(dot, lp);
            }
            root.addView(dots, indicatorParams);
        }
        setContentView(root);

        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int i) {
                return PageFragment.newInstance(items.get(i), i, i == viewPager.getCurrentItem());
            }

            @Override
            public int getCount() {
                return items.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                showIndicator(i);
            }
        });
        viewPager.setCurrentItem(position, false);
        showIndicator(position);
    }

    private void showIndicator(int position) {
        if (number != null) {
            number.setText((position + 1) + "/" + items.size());
            number.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
        }
        if (dots != null) {
            dots.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
            for (int i = 0; i < dots.getChildCount(); i++) {
                dots.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
            }
        }
    }

    /** Fades the current image out, then closes. */
    public void transformOut() {
        if (closing) return;
        closing = true;
        View page = viewPager.findViewWithTag("preview" + viewPager.getCurrentItem());
        if (page instanceof SmoothImageView) {
            ((SmoothImageView) page).transformOut(status -> finishNow());
        } else {
            finishNow();
        }
    }

    private void finishNow() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        transformOut();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            try {
                ZoomMediaLoader.getInstance().getLoader().clearMemory(this);
            } catch (IllegalStateException ignored) {
                // no loader registered: nothing to clear
            }
        }
        super.onDestroy();
    }

    /** One page: a zoomable image loaded through the app's loader. */
    public static class PageFragment extends Fragment {

        private static final String KEY_ITEM = "item";
        private static final String KEY_ENTER = "enter";
        private static final String KEY_INDEX = "index";

        static PageFragment newInstance(IThumbViewInfo item, int index, boolean animateIn) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putParcelable(KEY_ITEM, item);
            args.putInt(KEY_INDEX, index);
            args.putBoolean(KEY_ENTER, animateIn);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final SmoothImageView imageView = new SmoothImageView(requireContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            IThumbViewInfo item = requireArguments().getParcelable(KEY_ITEM);
            imageView.setTag("preview" + requireArguments().getInt(KEY_INDEX));
            imageView.setOnViewTapListener((view, x, y) -> ((GPreviewActivity) requireActivity()).transformOut());
            imageView.setOnPhotoTapListener((view, x, y) -> ((GPreviewActivity) requireActivity()).transformOut());
            if (item != null && item.getUrl() != null) {
                ZoomMediaLoader.getInstance().getLoader().displayImage(this, item.getUrl(), imageView, new MySimpleTarget() {
                    @Override
                    public void onResourceReady() {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (errorDrawable != null) imageView.setImageDrawable(errorDrawable);
                    }
                });
            }
            if (requireArguments().getBoolean(KEY_ENTER) && savedInstanceState == null) {
                requireArguments().putBoolean(KEY_ENTER, false);
                imageView.transformIn(null);
            }
            return imageView;
        }

        @Override
        public void onStop() {
            super.onStop();
            try {
                ZoomMediaLoader.getInstance().getLoader().onStop(this);
            } catch (IllegalStateException ignored) {
                // no loader registered
            }
        }
    }
}
