/*
 * Binds the shared title bar that the other screens include. mapBindings fills nine slots, and the
 * private constructor casts them into the base class's views. The only binding work is on the back
 * button: a full invalidation sets 0x2, and the next executeBindings attaches one click listener
 * that calls back into _internalCallbackOnClick. Setting a presenter only sets 0x1; the presenter
 * is reached through mPresenter when a click happens.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sends the back button's click to whichever presenter is current when the click happens. The
 * other title-bar views are only looked up by id.
 */
public class MsgTitleLayoutBindingImpl extends MsgTitleLayoutBinding implements com.zalrorel.winkchat.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root (rl), slot 1 the tagged back button; the rest are found by id.
        sViewsWithIds = new android.util.SparseIntArray();
        // These indices must match the casts in the private constructor; for example,
        // right_content at 3 is cast to ImageView and right_add_img at 4 to LinearLayout.
        sViewsWithIds.put(com.cuechat.voice.group.R.id.title, 2);
        sViewsWithIds.put(com.cuechat.voice.group.R.id.right_content, 3);
        sViewsWithIds.put(com.cuechat.voice.group.R.id.right_add_img, 4);
        sViewsWithIds.put(com.cuechat.voice.group.R.id.title_avater_view, 5);
        sViewsWithIds.put(com.cuechat.voice.group.R.id.ivVipLevel, 6);
        sViewsWithIds.put(com.cuechat.voice.group.R.id.ivFriend, 7);
        sViewsWithIds.put(com.cuechat.voice.group.R.id.tvFriend, 8);
    }
    // listeners
    private final View.OnClickListener mCallback1;

    public MsgTitleLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private MsgTitleLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed, so onFieldChange always returns
        // false. The arguments follow the base constructor's parameter order, not slot order.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[8]
            );
        // Only the back button and the root are found by layout tag, and both tags are cleared
        // after mapping.
        this.naviBack.setTag(null);
        this.rl.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets 0x2 alone, replacing every other bit, including the all-ones starting
                // value.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own flags count, since it includes no other binding.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.zalrorel.winkchat.BR.presenter == variableId) {
            setPresenter((com.zalrorel.winkchat.listener.Presenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable com.zalrorel.winkchat.listener.Presenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Example: setPresenter alone leaves 0x1, so executeBindings clears it and skips
            // setOnClickListener; a listener attached by an earlier full pass keeps working and
            // reads the new presenter.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.zalrorel.winkchat.BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The listener is attached on a full rebind only; each click reads mPresenter when it fires.
        if ((dirtyFlags & 0x2L) != 0) {

            this.naviBack.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // With no presenter the click is dropped.
        com.zalrorel.winkchat.listener.Presenter presenter = mPresenter;
        if (presenter != null) {
            presenter.onClick(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): null
    flag mapping end*/
}
