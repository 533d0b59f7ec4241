package com.zalrorel.winkchat.module.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to nine pictures of a post in a grid: one picture at its own proportions, four in two
 * columns, otherwise three columns. A tap goes to the adapter's onImageItemClick.
 */
public class NineGridView extends ViewGroup {
    private static final int MAX_SIZE = 9;

    private final int gridSpacing;
    private final int singleImageSize;
    private int columnCount;
    private int rowCount;
    private int gridWidth;
    private int gridHeight;
    private final List<ImageView> imageViews = new ArrayList<>();
    private List<ImageInfo> imageInfo = new ArrayList<>();
    private NineGridViewAdapter adapter;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        singleImageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        this.adapter = adapter;
        List<ImageInfo> list = adapter.getImageInfo();
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        imageInfo = list.size() > MAX_SIZE ? list.subList(0, MAX_SIZE) : list;
        int size = imageInfo.size();
        columnCount = size == 1 ? 1 : (size == 4 ? 2 : 3);
        rowCount = (size + columnCount - 1) / columnCount;

        removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageView = i < imageViews.size() ? imageViews.get(i) : newImageView(i);
            if (imageView instanceof NineGridViewWrapper) {
                ((NineGridViewWrapper) imageView).imageInfo = imageInfo.get(i);
            }
            addView(imageView, generateDefaultLayoutParams());
            Glide.with(getContext()).load(imageInfo.get(i).getThumbnailUrl()).into(imageView);
        }
        requestLayout();
    }

    private ImageView newImageView(final int position) {
        ImageView imageView = adapter.generateImageView(getContext());
        imageView.setOnClickListener(v -> adapter.onImageItemClick(getContext(), NineGridView.this, position, imageInfo));
        imageViews.add(imageView);
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int totalWidth = width - getPaddingLeft() - getPaddingRight();
        if (!imageInfo.isEmpty()) {
            if (imageInfo.size() == 1) {
                ImageInfo info = imageInfo.get(0);
                int w = info.imageViewWidth > 0 ? info.imageViewWidth : 100;
                int h = info.imageViewHeight > 0 ? info.imageViewHeight : 100;
                // The longer side is fitted to the single-image size, the other side follows.
                int max = Math.min(singleImageSize, totalWidth);
                if (w >= h) {
                    gridWidth = max;
                    gridHeight = max * h / w;
                } else {
                    gridHeight = max;
                    gridWidth = max * w / h;
                }
            } else {
                gridWidth = gridHeight = (totalWidth - gridSpacing * 2) / 3;
            }
            width = gridWidth * columnCount + gridSpacing * (columnCount - 1) + getPaddingLeft() + getPaddingRight();
            height = gridHeight * rowCount + gridSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = i / columnCount;
            int column = i % columnCount;
            int left = (gridWidth + gridSpacing) * column + getPaddingLeft();
            int top = (gridHeight + gridSpacing) * row + getPaddingTop();
            child.layout(left, top, left + gridWidth, top + gridHeight);
        }
    }
}
