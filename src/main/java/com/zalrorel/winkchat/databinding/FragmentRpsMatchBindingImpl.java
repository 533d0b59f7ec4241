/*
 * Concrete binding for fragment_rps_match: it shows the view model's timeString LiveData in the
 * TextView mboundView1 and updates that text when the value or the view model changes. It watches
 * two local fields, field 0 for the LiveData and field 1 for the view model. Changes to them are
 * recorded as bits 0x1 and 0x2 of a lock-guarded dirty word, and bit 0x4 marks a full invalidate.
 * Setters and change callbacks set bits and request a rebind. executeBindings then clears the
 * bits, re-reads the LiveData and sets the text.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cuechat.voice.group.R;

public class FragmentRpsMatchBindingImpl extends FragmentRpsMatchBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // temp0 has an id and is stored in slot 2. Slots 0 and 1 hold the root and the bound text
        // view.
        sViewsWithIds.put(R.id.temp0, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public FragmentRpsMatchBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentRpsMatchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are two observed local fields: field 0 is viewModel.timeString and field 1 is
        // viewModel.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // All three bits trigger the text update, so this first pass always sets the text.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        // Variable id 6 is the view model; any other id returns false.
        if (6 == variableId) {
            setViewModel((com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.MatchViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.MatchViewModel ViewModel) {
        // Registers the new view model as local field 1, replacing any earlier registration,
        // before the field is stored.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTimeString((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModel((com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.MatchViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTimeString(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelTimeString, int fieldId) {
        // Only field id 0 from the LiveData marks the text dirty, using bit 0x1; any other id
        // returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.MatchViewModel ViewModel, int fieldId) {
        // A change on the view model with field id 0 sets bit 0x2, which also makes the next pass
        // fetch timeString again.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTimeStringGetValue = null;
        com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.MatchViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelTimeString = null;

        // Mask 0x7 covers all three bits: a new view model, a new timeString value, or a full
        // invalidate. Example: when timeString is set to "00:05", onFieldChange(0, ..., 0) sets
        // bit 0x1, and this pass reads "00:05" into mboundView1.
        if ((dirtyFlags & 0x7L) != 0) {



                // read viewModel != null
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                // read viewModel != null ? viewModel.timeString : null
                viewModelTimeString = (viewModelJavaLangObjectNull) ? (viewModel.getTimeString()) : (null);

                // Registers field 0 again on every pass, so switching view models stops observing
                // the old LiveData. The LiveData is observed only once a LifecycleOwner has been
                // set on the binding.
                updateLiveDataRegistration(0, viewModelTimeString);


                // read viewModel != null ? viewModel.timeString.getValue() : null
                viewModelTimeStringGetValue = ((viewModelTimeString) != null) ? (viewModelTimeString.getValue()) : (null);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // With a null view model, a null LiveData or a null value, the text is set to null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelTimeStringGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.timeString
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
