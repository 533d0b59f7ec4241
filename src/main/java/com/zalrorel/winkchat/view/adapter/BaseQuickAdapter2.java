package com.zalrorel.winkchat.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * BaseQuickAdapter whose rows are bound by convert2. The item keeps Java's platform type, so a
 * Kotlin subclass may take it as nullable or not.
 */
public abstract class BaseQuickAdapter2<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseQuickAdapter2(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(K helper, T item) {
        convert2(helper, item);
    }

    protected abstract void convert2(K helper, T item);
}
