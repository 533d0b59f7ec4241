/*
 * Pages a fixed list of ready-made views in a ViewPager, using each view itself as its page key:
 * it is added to the container when instantiated and removed when destroyed.
 */
package com.zalrorel.winkchat.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class CustomViewpagerAdapter extends PagerAdapter {

    private List<View> mViewList;

    public CustomViewpagerAdapter(List<View> viewLists) {
        mViewList = viewLists;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Holds because instantiateItem returns the view as the key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViewList.get(position));
    }
}
