/*
 * Binds the rock-paper-scissors result screen to a ResultViewModel. The binding keeps the layout's
 * views, watches seven MutableLiveData fields plus the view model itself, and pushes their values
 * into texts, avatars, an SVGA view and the state of one button. Each change ORs a bit into
 * mDirtyFlags through onFieldChange and asks for a rebind. executeBindings then takes and clears
 * those flags under the lock and recomputes only the sections whose masks overlap them. Clicks on
 * three buttons come back through numbered OnClickListener wrappers to _internalCallbackOnClick,
 * which forwards them to the view model.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;

public class FragmentRpsResultBindingImpl extends FragmentRpsResultBinding implements com.zalrorel.winkchat.generated.callback.OnClickListener.Listener {

    /**
     * Both tables are null, so mapBindings is given no included layouts and no id-only views to
     * collect beyond the tagged ones.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Views at array indices 0, 6, 8 and 9 are not passed to the superclass constructor, so this
     * class holds them itself. Indices 1, 2, 3, 4, 5 and 7 become the superclass fields.
     */
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final com.opensource.svgaplayer.SVGAImageView mboundView9;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback17;
    /**
     * The three wrappers carry source ids 1, 2 and 3. _internalCallbackOnClick switches on that
     * id, so the id given to each wrapper decides which view-model action its button triggers.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback19;
    @Nullable
    private final android.view.View.OnClickListener mCallback18;
    // dirty flag
    private long mDirtyFlags = -1L;

    /**
     * Collects the root's ten bound views into an array indexed 0 to 9, which the private
     * constructor then splits by position. An index here must agree with the cast and field it is
     * assigned to below.
     */
    public FragmentRpsResultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentRpsResultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of observed local fields: ids 0 to 6 for the LiveData values and 7
        // for the view model, matching the cases in onFieldChange.
        super(bindingComponent, root, 8
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Tags are cleared once the views are captured; setRootTag then ties this binding to the
        // root view.
        this.goHome.setTag(null);
        this.hgds.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (com.opensource.svgaplayer.SVGAImageView) bindings[9];
        this.mboundView9.setTag(null);
        this.meAvatar.setTag(null);
        this.otherAvatar.setTag(null);
        this.ratio.setTag(null);
        this.zlyj.setTag(null);
        setRootTag(root);
        // listeners
        mCallback17 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 1);
        mCallback19 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 3);
        mCallback18 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 2);
        // Called last, so the first pass runs with the full-refresh bit after every view field and
        // click wrapper has been assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replaces the flags rather than ORing them. 0x200 is the full-refresh bit, and every mask
        // in executeBindings includes it, so the next pass rewrites all views and reattaches the
        // listeners.
        synchronized(this) {
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the 0x200 left by invalidateAll, means changes have been
            // recorded that executeBindings has not yet applied.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes by variable id: 2 is the click listener and 6 the view model. Any other id leaves
        // the binding untouched and returns false, so the caller learns this layout has no such
        // variable.
        boolean variableSet = true;
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (6 == variableId) {
            setViewModel((com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.ResultViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the listener. No dirty bit is set and no rebind is requested here.
     */
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
    }

    public void setViewModel(@Nullable com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.ResultViewModel ViewModel) {
        // Registers the new view model as observed local field 7 before storing it, so its own
        // change reports reach onFieldChange case 7. Bit 0x80 is part of every section mask, so
        // the next pass re-reads and re-registers all of its LiveData. notifyPropertyChanged(6)
        // reports that variable 6 changed.
        updateRegistration(7, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps observed field n to dirty bit 1 << n; for example, field 4 (time) sets 0x10 and
        // field 7 (the view model) sets 0x80. Ids outside 0 to 7 return false and mark nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelOtherSideUser((androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.model.beans.JoinPlayer>) object, fieldId);
            case 1 :
                return onChangeViewModelMeUser((androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.model.beans.JoinPlayer>) object, fieldId);
            case 2 :
                return onChangeViewModelZlyjStr((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelWinner((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelTime((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeViewModelAlreadyRequestReboot((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelScope((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModel((com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.ResultViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler acts only when fieldId is 0 and ORs in its own bit, so several changes before
     * the next pass accumulate and are applied together. Returning true reports the change as
     * relevant.
     */
    private boolean onChangeViewModelOtherSideUser(androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.model.beans.JoinPlayer> ViewModelOtherSideUser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMeUser(androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.model.beans.JoinPlayer> ViewModelMeUser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelZlyjStr(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelZlyjStr, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelWinner(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelWinner, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTime(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelTime, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAlreadyRequestReboot(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelAlreadyRequestReboot, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelScope(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelScope, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * A change reported by the view model itself sets 0x80, the same bit setViewModel uses, so
     * every LiveData it exposes is read again.
     */
    private boolean onChangeViewModel(com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.ResultViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies the pending flags and zeroes the field inside the lock. A change that lands
        // during this pass then sets a fresh bit for a later pass instead of being cleared unseen.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads that meet a null view model, LiveData or value keep these defaults, except where
        // safeUnbox turns a null Integer into 0 or a null Boolean into false. Null texts and URLs
        // are passed on to the setters as they are.
        boolean viewModelAlreadyRequestRebootValue = false;
        boolean zlyjEnabled = false;
        int zlyjTextColor = 0;
        java.lang.String viewModelOtherSideUserGetValueName = null;
        com.zalrorel.winkchat.model.beans.JoinPlayer viewModelOtherSideUserGetValue = null;
        java.lang.String viewModelScopeText = null;
        java.lang.String viewModelGetScopeString = null;
        androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.model.beans.JoinPlayer> viewModelOtherSideUser = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelAlreadyRequestReboot = null;
        java.lang.String viewModelZlyjStrGetValue = null;
        com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.ResultViewModel viewModel = mViewModel;
        java.lang.String viewModelWinnerGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelTime = null;
        java.lang.String goHomeText = null;
        java.lang.String viewModelMeUserGetValueName = null;
        java.lang.String viewModelMeUserGetValuePhotoSmallUrl = null;
        androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.model.beans.JoinPlayer> viewModelMeUser = null;
        com.zalrorel.winkchat.model.beans.JoinPlayer viewModelMeUserGetValue = null;
        com.zalrorel.winkchat.model.beans.Photo viewModelMeUserGetValuePhoto = null;
        com.zalrorel.winkchat.model.beans.Photo viewModelOtherSideUserGetValuePhoto = null;
        java.lang.String viewModelOtherSideUserGetValuePhotoSmallUrl = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelZlyjStr = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelWinner = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelScope = null;
        java.lang.String stringScope = null;

        // 0x2ff covers bits 0x1 through 0x80 plus the full-refresh bit 0x200. When none of them is
        // set, no value is recomputed, and the listener section below is skipped too, because it
        // needs 0x200.
        if ((dirtyFlags & 0x2ffL) != 0) {


            // 0x281 combines the otherSideUser bit 0x1, the view-model bit 0x80 and the
            // full-refresh bit 0x200. Each section below follows the same pattern with its own
            // field bit, such as 0x282 for meUser.
            if ((dirtyFlags & 0x281L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.otherSideUser
                        viewModelOtherSideUser = viewModel.getOtherSideUser();
                    }
                    // Registered on each pass that enters this section with whatever LiveData the
                    // view model currently returns, so observation of field 0 follows a replaced
                    // view model.
                    updateLiveDataRegistration(0, viewModelOtherSideUser);


                    if (viewModelOtherSideUser != null) {
                        // read ViewModel.otherSideUser.getValue()
                        viewModelOtherSideUserGetValue = viewModelOtherSideUser.getValue();
                    }

                    // A null player leaves both name and photo null, and a null photo leaves the
                    // avatar URL null. The avatar and name views then receive null.
                    if (viewModelOtherSideUserGetValue != null) {
                        // read ViewModel.otherSideUser.getValue().name
                        viewModelOtherSideUserGetValueName = viewModelOtherSideUserGetValue.name;
                        // read ViewModel.otherSideUser.getValue().photo
                        viewModelOtherSideUserGetValuePhoto = viewModelOtherSideUserGetValue.photo;
                    }


                    if (viewModelOtherSideUserGetValuePhoto != null) {
                        // read ViewModel.otherSideUser.getValue().photo.small_url
                        viewModelOtherSideUserGetValuePhotoSmallUrl = viewModelOtherSideUserGetValuePhoto.getSmall_url();
                    }
            }
            if ((dirtyFlags & 0x282L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.meUser
                        viewModelMeUser = viewModel.getMeUser();
                    }
                    // Same read chain as for the other side, observed as field 1 and feeding
                    // meAvatar and mboundView6.
                    updateLiveDataRegistration(1, viewModelMeUser);


                    if (viewModelMeUser != null) {
                        // read ViewModel.meUser.getValue()
                        viewModelMeUserGetValue = viewModelMeUser.getValue();
                    }

                    if (viewModelMeUserGetValue != null) {
                        // read ViewModel.meUser.getValue().name
                        viewModelMeUserGetValueName = viewModelMeUserGetValue.name;
                        // read ViewModel.meUser.getValue().photo
                        viewModelMeUserGetValuePhoto = viewModelMeUserGetValue.photo;
                    }

                    if (viewModelMeUserGetValuePhoto != null) {
                        // read ViewModel.meUser.getValue().photo.small_url
                        viewModelMeUserGetValuePhotoSmallUrl = viewModelMeUserGetValuePhoto.getSmall_url();
                    }
            }
            if ((dirtyFlags & 0x284L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.zlyjStr
                        viewModelZlyjStr = viewModel.getZlyjStr();
                    }
                    updateLiveDataRegistration(2, viewModelZlyjStr);


                    if (viewModelZlyjStr != null) {
                        // read ViewModel.zlyjStr.getValue()
                        viewModelZlyjStrGetValue = viewModelZlyjStr.getValue();
                    }
            }
            if ((dirtyFlags & 0x288L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.winner
                        viewModelWinner = viewModel.getWinner();
                    }
                    updateLiveDataRegistration(3, viewModelWinner);


                    if (viewModelWinner != null) {
                        // read ViewModel.winner.getValue()
                        viewModelWinnerGetValue = viewModelWinner.getValue();
                    }
            }
            if ((dirtyFlags & 0x290L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.time
                        viewModelTime = viewModel.getTime();
                    }
                    updateLiveDataRegistration(4, viewModelTime);


                    java.lang.Integer viewModelTimeGetValue = null;
                    if (viewModelTime != null) {
                        // read ViewModel.time.getValue()
                        viewModelTimeGetValue = viewModelTime.getValue();
                    }
                    // safeUnbox turns a missing time into 0. A value of 5 becomes "5", and a null
                    // value becomes "0".
                    java.lang.String viewModelTimeString = java.lang.String.valueOf(androidx.databinding.ViewDataBinding.safeUnbox(viewModelTimeGetValue));



                    // The time string is supplied as the format argument of the stjdb_fhsy
                    // resource, and the result becomes the text of goHome. goHome's resources are
                    // used only to look up that string.
                    goHomeText = goHome.getResources().getString(R.string.stjdb_fhsy, viewModelTimeString);
            }
            if ((dirtyFlags & 0x2a0L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.alreadyRequestReboot
                        viewModelAlreadyRequestReboot = viewModel.getAlreadyRequestReboot();
                    }
                    updateLiveDataRegistration(5, viewModelAlreadyRequestReboot);


                    java.lang.Boolean viewModelAlreadyRequestRebootGetValue = null;
                    if (viewModelAlreadyRequestReboot != null) {
                        // read ViewModel.alreadyRequestReboot.getValue()
                        viewModelAlreadyRequestRebootGetValue = viewModelAlreadyRequestReboot.getValue();
                    }

                    // A null value counts as false. Bits 0x800 and 0x400 are set only in this
                    // local copy, and no later mask in this method tests them.
                    viewModelAlreadyRequestRebootValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelAlreadyRequestRebootGetValue);
                if((dirtyFlags & 0x2a0L) != 0) {
                    if(viewModelAlreadyRequestRebootValue) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                // once a reboot was requested the button turns grey and is disabled
                zlyjTextColor = viewModelAlreadyRequestRebootValue ? -6447715 : -6393562;
                // Enabled is the negation of the request flag, so a missing value leaves the
                // button enabled. Colour and enabled state come from the same boolean and always
                // change together.
                zlyjEnabled = androidx.databinding.ViewDataBinding.safeUnbox(java.lang.Boolean.valueOf(!viewModelAlreadyRequestRebootValue));
            }
            // The score value is padded with one space on each side, so "2" becomes " 2 ". Java
            // concatenation turns a null value into " null ".
            if ((dirtyFlags & 0x2c0L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.scope
                        viewModelScope = viewModel.getScope();
                    }
                    updateLiveDataRegistration(6, viewModelScope);


                    if (viewModelScope != null) {
                        // read ViewModel.scope.getValue()
                        viewModelGetScopeString = viewModelScope.getValue();
                    }


                    // read " " + ViewModel.scope.getValue()
                    stringScope = " " + viewModelGetScopeString;


                    // read (" " + ViewModel.scope.getValue()) + " "
                    viewModelScopeText = stringScope + " ";
            }
        }
        // Listeners are attached only on a full refresh, because the three wrappers stay fixed for
        // the life of the binding.
        if ((dirtyFlags & 0x200L) != 0) {

            this.goHome.setOnClickListener(mCallback17);
            this.hgds.setOnClickListener(mCallback18);
            this.zlyj.setOnClickListener(mCallback19);
        }
        // Each update below is guarded by the same mask that computed its value. A view is written
        // only when its source LiveData changed, the view model changed or a full refresh was
        // requested.
        if ((dirtyFlags & 0x290L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.goHome, goHomeText);
        }
        if ((dirtyFlags & 0x282L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, viewModelMeUserGetValueName);
            // ImageAdapterKt.avatar receives the small URL of meUser's photo, which may be null.
            com.zalrorel.winkchat.view.adapter.ImageAdapterKt.avatar(this.meAvatar, viewModelMeUserGetValuePhotoSmallUrl);
        }
        if ((dirtyFlags & 0x281L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, viewModelOtherSideUserGetValueName);
            com.zalrorel.winkchat.view.adapter.ImageAdapterKt.avatar(this.otherAvatar, viewModelOtherSideUserGetValuePhotoSmallUrl);
        }
        if ((dirtyFlags & 0x288L) != 0) {

            // resultToSvga is handed the raw winner string, which may be null, together with the
            // SVGA view.
            com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.ResultViewModelKt.resultToSvga(this.mboundView9, viewModelWinnerGetValue);
        }
        if ((dirtyFlags & 0x2c0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ratio, viewModelScopeText);
        }
        if ((dirtyFlags & 0x2a0L) != 0) {

            this.zlyj.setEnabled(zlyjEnabled);
            this.zlyj.setTextColor(zlyjTextColor);
        }
        if ((dirtyFlags & 0x284L) != 0) {

            // The zlyj text comes from zlyjStr on its own bit 0x4, independent of the enabled and
            // colour update above.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.zlyj, viewModelZlyjStrGetValue);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.ResultViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull2 = false;
        boolean viewModelJavaLangObjectNull = false;

        // Source id 1 (goHome) calls leaveGame, 2 (hgds) calls match and 3 (zlyj) calls reboot.
        // Without a view model a click does nothing, and any other id falls through the switch.
        switch(sourceId) {
            case 3: {
                // read ViewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // read ViewModel != null ? true : false
                viewModelJavaLangObjectNull2 = viewModelJavaLangObjectNull ? true : false;
                if (viewModelJavaLangObjectNull2) {
                    viewModel.reboot();
                }
                break;
            }
            case 2: {
                // read ViewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // read ViewModel != null ? true : false
                viewModelJavaLangObjectNull2 = viewModelJavaLangObjectNull ? true : false;
                if (viewModelJavaLangObjectNull2) {
                    viewModel.match();
                }
                break;
            }
            case 1: {
                // read ViewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // read ViewModel != null ? true : false
                viewModelJavaLangObjectNull2 = viewModelJavaLangObjectNull ? true : false;
                if (viewModelJavaLangObjectNull2) {
                    viewModel.leaveGame();
                }
                break;
            }
        }
    }
}
