/*
 * Wires the date row of the coin detail list to a click callback and keeps the included title bar
 * in step with this binding. The constructor maps the views and passes them to the parent fields.
 * It then creates the single listener and calls invalidateAll, which schedules the first
 * executeBindings, and that pass sets the listener on llDate. A click then runs
 * _internalCallbackOnClick, which reads mPresenter at that moment, so the presenter may be set
 * before or after binding. mDirtyFlags, guarded by synchronized(this), records what the next pass
 * must redo.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrorel.winkchat.R;

/**
 * Sends the clicks of llDate to whichever presenter is current when the click happens.
 */
public class ActivityCoindetailListBindingImpl extends ActivityCoindetailListBinding implements com.zalrorel.winkchat.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots are mapped: 0 the root, 1 llDate, 2 the included title bar, 3 tvDate and 4
        // rv. tvDate and rv are found by id, and the constructor reads each slot by these indexes.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"msg_title_layout"},
            new int[] {2},
            new int[] {R.layout.msg_title_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.cuechat.voice.group.R.id.tvDate, 3);
        sViewsWithIds.put(com.cuechat.voice.group.R.id.rv, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback1;

    public ActivityCoindetailListBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityCoindetailListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; field 0 is msgTitleLayout, which
        // onFieldChange handles.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[1]
            , (com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding) bindings[2]
            , (com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.llDate.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The assignment keeps only the full-rebind bit 0x4, the one executeBindings
                // checks before it sets the listener again.
                mDirtyFlags = 0x4L;
        }
        msgTitleLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (msgTitleLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any variable id other than presenter returns false, telling the caller the variable was
        // not taken.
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
            // Bit 0x2 records the new presenter; no listener needs changing, because the click
            // callback reads mPresenter when it fires.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.zalrorel.winkchat.BR.presenter);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        msgTitleLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMsgTitleLayout((com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMsgTitleLayout(com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding MsgTitleLayout, int fieldId) {
        // Only an all-properties change of the title bar sets bit 0x1 and asks for a rebind.
        if (fieldId == com.zalrorel.winkchat.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock lets changes made during this pass set
            // bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Listeners are attached on a full rebind only; each click reads mPresenter when it fires.
        if ((dirtyFlags & 0x4L) != 0) {

            this.llDate.setOnClickListener(mCallback1);
        }
        // Runs the title bar's pending bindings within this pass.
        executeBindingsOn(msgTitleLayout);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Every source makes the same call; with no presenter the click is dropped.
        com.zalrorel.winkchat.listener.Presenter presenter = mPresenter;
        if (presenter != null) {
            presenter.onClick(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): msgTitleLayout
        flag 1 (0x2L): presenter
        flag 2 (0x4L): null
    flag mapping end*/
}
