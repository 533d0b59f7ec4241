/*
 * Concrete binding for activity_setting: it maps the layout's views into fields, attaches six
 * click callbacks that forward to the current Presenter, and rebinds the included title layout.
 * Its state is a dirty-flag word guarded by synchronized(this). Bit 0x1 marks a title-binding
 * change, 0x2 a new presenter, and 0x4 a full invalidate. Setters and change callbacks set bits
 * and request a rebind. executeBindings later takes and clears the bits, attaches listeners only
 * when 0x4 was set, and then runs the nested binding. Clicks come back through
 * _internalCallbackOnClick, which reads mPresenter at click time.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrorel.winkchat.R;

/**
 * Implements the callback Listener interface so each OnClickListener wrapper can route its click
 * back here, tagged with its source id.
 */
public class ActivitySettingBindingImpl extends ActivitySettingBinding implements com.zalrorel.winkchat.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are twelve binding slots. Slot 0, the root, contains one include,
        // msg_title_layout, and that include's binding is stored in slot 7.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(12);
        sIncludes.setIncludes(0, 
            new String[] {"msg_title_layout"},
            new int[] {7},
            new int[] {R.layout.msg_title_layout});
        // These four views are found by id and placed in slots 8 to 11. None of them gets a
        // listener or a binding expression in this class.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.cuechat.voice.group.R.id.svSettingLanguage, 8);
        sViewsWithIds.put(com.cuechat.voice.group.R.id.vHostCenter, 9);
        sViewsWithIds.put(com.cuechat.voice.group.R.id.vUpdate, 10);
        sViewsWithIds.put(com.cuechat.voice.group.R.id.testNet, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback12;
    /**
     * These are click wrappers created once in the constructor. The number in each field name does
     * not match its source id: mCallback8 has id 1 and mCallback13 has id 6.
     */
    private final View.OnClickListener mCallback13;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback11;
    private final View.OnClickListener mCallback9;
    private final View.OnClickListener mCallback8;

    public ActivitySettingBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills a 12-slot array, indexed as laid out
        // in sIncludes and sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivitySettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There is one observed local field, the title binding, as field 0. The slots do not
        // follow the argument order: sv4 comes from slot 5, svTeenagerSafe from slot 4, and
        // svSettingLanguage from slot 8.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[6]
            , (com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding) bindings[7]
            , (com.zalrorel.winkchat.view.iwidget.SelectView) bindings[1]
            , (com.zalrorel.winkchat.view.iwidget.SelectView) bindings[2]
            , (com.zalrorel.winkchat.view.iwidget.SelectView) bindings[3]
            , (com.zalrorel.winkchat.view.iwidget.SelectView) bindings[5]
            , (com.zalrorel.winkchat.view.iwidget.SelectView) bindings[8]
            , (com.zalrorel.winkchat.view.iwidget.SelectView) bindings[4]
            , (android.view.View) bindings[11]
            , (com.zalrorel.winkchat.view.iwidget.SelectView) bindings[9]
            , (com.zalrorel.winkchat.view.iwidget.SelectView) bindings[10]
            );
        // Clearing the tags removes the markers used while mapping. setRootTag then tags the root
        // with this binding, so a later bind() on the root finds it.
        this.logout.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.sv1.setTag(null);
        this.sv2.setTag(null);
        this.sv3.setTag(null);
        this.sv4.setTag(null);
        this.svTeenagerSafe.setTag(null);
        setRootTag(root);
        // listeners
        mCallback12 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 5);
        mCallback13 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 6);
        mCallback10 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 3);
        mCallback11 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 4);
        mCallback9 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 2);
        mCallback8 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 1);
        // Sets bit 0x4, so the first executeBindings attaches every click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns the flags instead of OR-ing them; the initial all-ones value becomes
                // exactly 0x4 here.
                mDirtyFlags = 0x4L;
        }
        // Invalidates the nested binding as well, so a full rebind also refreshes the title bar.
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
        // A pending nested binding counts as pending here, even when this binding's own flags are
        // clear.
        if (msgTitleLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 5 is the presenter for this layout. Any other id returns false, which tells
        // the caller the variable is not used here.
        if (5 == variableId) {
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
            // Setting a presenter marks bit 0x2, but listeners are attached only under 0x4. A
            // swapped presenter still takes effect because the callbacks read mPresenter when
            // clicked.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner to the title binding so that the included layout can observe LiveData
        // too.
        msgTitleLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the included title binding.
            case 0 :
                return onChangeMsgTitleLayout((com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMsgTitleLayout(com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding MsgTitleLayout, int fieldId) {
        // Only field id 0 marks the title dirty with bit 0x1; any other id returns false.
        if (fieldId == 0) {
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
        // Takes a snapshot of the flags and clears them under the lock, so bits set during this
        // pass schedule a fresh rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zalrorel.winkchat.listener.Presenter presenter = mPresenter;
        // Example: after construction the flags are 0x4, so all six listeners are attached. A
        // later setPresenter leaves only 0x2, so this block is skipped.
        if ((dirtyFlags & 0x4L) != 0) {

            this.logout.setOnClickListener(mCallback13);
            this.sv1.setOnClickListener(mCallback8);
            this.sv2.setOnClickListener(mCallback9);
            this.sv3.setOnClickListener(mCallback10);
            this.sv4.setOnClickListener(mCallback12);
            this.svTeenagerSafe.setOnClickListener(mCallback11);
        }
        // Runs on every pass; the nested binding checks its own flags to decide whether anything
        // needs updating.
        executeBindingsOn(msgTitleLayout);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Every case does the same thing: a null presenter drops the click, otherwise
        // presenter.onClick receives the clicked view. The presenter must tell the rows apart from
        // that view.
        switch(sourceId) {
            case 5: {
                // localize variables for thread safety
                // presenter
                com.zalrorel.winkchat.listener.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.onClick(callbackArg_0);
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // presenter
                com.zalrorel.winkchat.listener.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.onClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // presenter
                com.zalrorel.winkchat.listener.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.onClick(callbackArg_0);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // presenter
                com.zalrorel.winkchat.listener.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // presenter
                com.zalrorel.winkchat.listener.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.onClick(callbackArg_0);
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // presenter
                com.zalrorel.winkchat.listener.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.onClick(callbackArg_0);
                }
                break;
            }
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
