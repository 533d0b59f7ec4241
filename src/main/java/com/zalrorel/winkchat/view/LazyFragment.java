/*
 * Fragment base that defers data loading until the view exists and the fragment is shown.
 * Visibility arrives through setUserVisibleHint (pager pages) or onHiddenChanged (hide/show).
 * lazyLoad calls lazyInitData at most once per created view, and only when isPrepared, isVisible
 * and isFirstLoad all hold.
 */
package com.zalrorel.winkchat.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalrorel.winkchat.view.fragment.MyBaseFragment;

public abstract class LazyFragment extends MyBaseFragment {
    private boolean isPrepared;
    /**
     * Starts false, so a fragment that never gets a visible hint or an unhide call never loads its
     * data.
     */
    private boolean isVisible;

    protected Fragment mFragment;

    protected Activity mActivity;
    protected Context mContext;

    @Override
    public void monAttach(Context context) {
        super.monAttach(context);
        mActivity = getActivity();
        mContext = context;
    }

    protected void onBeforeCreateView() {
    }

    /**
     * 　懒加载第一步
     */
    @Override
    public View monCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onBeforeCreateView();
        // Reset on each view creation, so a recreated view loads its data again.
        isFirstLoad = true;
        mFragment = this;
        View inflate = inflater.inflate(getLayoutId(), container, false);
        isPrepared = true;
        // Loads here only if the fragment was already marked visible; in that case lazyInitData
        // runs before initView, so it must not rely on anything initView sets up.
        lazyLoad();
        initView(inflate);
        return inflate;
    }

    /**
     * 初始化控件
     */
    protected void initView(View view) {

    }

    protected abstract int getLayoutId();


    /**
     * 懒加载第二步
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 懒加载第二步(针对Fragment::hide,Fragment::show)
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * Subclasses overriding this must call super, or lazy loading never happens.
     */
    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
    }

    /**
     * 懒加载第三步
     */
    private boolean isFirstLoad = true;

    private void lazyLoad() {
        if (!isPrepared || !isVisible || !isFirstLoad) {
            return;
        }
        isFirstLoad = false;
        //具体数据请求开始
        lazyInitData();
    }

    protected void lazyInitData() {

    }

}
