/*
 * Connects a rock-paper-scissors round screen to a RunningViewModel and a shared click listener
 * through a bitmask of dirty flags. Setters and LiveData change callbacks only set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * object lock, re-reads just the affected LiveData values and pushes them into views through the
 * isGone, avatar, setText and castToWinnerResult adapters. During that pass each LiveData is
 * re-registered under a fixed local id from 0 to 8, and onFieldChange maps the same ids back to
 * their flag bits. The constructor ends with invalidateAll so that the first pass fills every
 * view.
 */
package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;

/**
 * Concrete binding for the running-round layout. Slots in the bindings array are fixed by the
 * layout: slots 0–16 hold views found through their binding tags, and slots 17–26 hold the views
 * listed in sViewsWithIds.
 */
public class FragmentRpsRunningBindingImpl extends FragmentRpsRunningBinding {

    /**
     * The layout has no included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to slots 17–26 of the 27-slot bindings array. The constructor's casts read
        // those same slots, so a change on one side must be matched on the other.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.centerVsIcon, 17);
        sViewsWithIds.put(R.id.topSvga, 18);
        sViewsWithIds.put(R.id.bottomSvga, 19);
        sViewsWithIds.put(R.id.countTimeBg, 20);
        sViewsWithIds.put(R.id.otherSideActionBg, 21);
        sViewsWithIds.put(R.id.otherSideAction, 22);
        sViewsWithIds.put(R.id.meActionBg, 23);
        sViewsWithIds.put(R.id.meActionBg1, 24);
        sViewsWithIds.put(R.id.meAction, 25);
        sViewsWithIds.put(R.id.finalResult, 26);
    }
    /**
     * Only executeBindings in this class reads these six views, so they are kept as private fields
     * instead of being passed to the super constructor. rootLayout comes from slot 0.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final androidx.constraintlayout.widget.Group countTimeGroup;
    @NonNull
    private final androidx.constraintlayout.widget.Group meAllActionGroup;
    @NonNull
    private final androidx.constraintlayout.widget.Group meActionGroup;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView otherActionIcon;
    @NonNull
    private final androidx.constraintlayout.widget.Group otherSideActionGroup;

    /**
     * mapBindings fills a 27-entry array (slots 0–26) with the views under root, and the private
     * constructor then unpacks that array.
     */
    public FragmentRpsRunningBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private FragmentRpsRunningBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 9 is the number of local observable ids (0–8) used by updateRegistration and
        // updateLiveDataRegistration. The casts must follow the super constructor's parameter
        // order, and a slot holding a view of another class fails with ClassCastException during
        // inflation.
        super(bindingComponent, root, 9
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (com.opensource.svgaplayer.SVGAImageView) bindings[19]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[17]
            , (android.widget.TextView) bindings[5]
            , (com.opensource.svgaplayer.SVGAImageView) bindings[20]
            , (com.opensource.svgaplayer.SVGAImageView) bindings[26]
            , (com.opensource.svgaplayer.SVGAImageView) bindings[25]
            , (android.view.View) bindings[23]
            , (android.view.View) bindings[24]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (com.opensource.svgaplayer.SVGAImageView) bindings[22]
            , (android.view.View) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[16]
            , (com.opensource.svgaplayer.SVGAImageView) bindings[18]
            );
        // Clears the binding tags that mapBindings used to locate the tagged views.
        this.action0.setTag(null);
        this.action1.setTag(null);
        this.action2.setTag(null);
        this.countTime.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.countTimeGroup = (androidx.constraintlayout.widget.Group) bindings[11];
        this.countTimeGroup.setTag(null);
        this.meAllActionGroup = (androidx.constraintlayout.widget.Group) bindings[12];
        this.meAllActionGroup.setTag(null);
        this.meActionGroup = (androidx.constraintlayout.widget.Group) bindings[13];
        this.meActionGroup.setTag(null);
        this.otherActionIcon = (androidx.appcompat.widget.AppCompatImageView) bindings[6];
        this.otherActionIcon.setTag(null);
        this.otherSideActionGroup = (androidx.constraintlayout.widget.Group) bindings[7];
        this.otherSideActionGroup.setTag(null);
        this.meAvatar.setTag(null);
        this.meNickname.setTag(null);
        this.otherSideNickname.setTag(null);
        this.otherSideUserAvatar.setTag(null);
        this.result0.setTag(null);
        this.result1.setTag(null);
        this.result2.setTag(null);
        // setRootTag stores this binding on the root view so that the binding can be looked up
        // from the view later.
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with the invalidate-all bit 0x400
        // and schedules the first executeBindings, which then fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A plain assignment loses nothing, because 0x400 is part of every mask that
                // executeBindings tests against the stored flags, so any bits already pending are
                // covered by it.
                mDirtyFlags = 0x400L;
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
        // Accepts only variable ids 7 (view model) and 1 (click listener), the same ids the two
        // setters pass to notifyPropertyChanged. Any other id returns false and leaves the state
        // unchanged.
        boolean variableSet = true;
        if (7 == variableId) {
            setViewModule((com.zalrorel.winkchat.chatRoom.rockPaperScissors.RunningViewModel) variable);
        }
        else if (1 == variableId) {
            setActionClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModule(@Nullable com.zalrorel.winkchat.chatRoom.rockPaperScissors.RunningViewModel ViewModule) {
        // Registering under id 2 first makes changes on the new view model arrive in onFieldChange
        // case 2. A null view model removes the earlier registration.
        updateRegistration(2, ViewModule);
        this.mViewModule = ViewModule;
        synchronized(this) {
            // Bit 0x4 is part of every view-model mask (0x405, 0x406, 0x40c, 0x414, 0x42c, 0x444,
            // 0x484, 0x504). A new view model therefore re-reads and re-registers all eight
            // LiveData fields in the next pass.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setActionClickListener(@Nullable android.view.View.OnClickListener ActionClickListener) {
        // The listener is not observed, so it needs no registration. Its bit 0x200 is tested only
        // by mask 0x600, so a listener-only change skips every view-model read.
        this.mActionClickListener = ActionClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModuleShowMeAction((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModuleMeUser((androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.model.beans.JoinPlayer>) object, fieldId);
            case 2 :
                return onChangeViewModule((com.zalrorel.winkchat.chatRoom.rockPaperScissors.RunningViewModel) object, fieldId);
            case 3 :
                return onChangeViewModuleShowOtherSideAction((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModuleOtherSideUser((androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.model.beans.JoinPlayer>) object, fieldId);
            case 5 :
                return onChangeViewModuleOtherActionState((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeViewModuleResultList((androidx.lifecycle.MutableLiveData<java.util.List<java.lang.Integer>>) object, fieldId);
            case 7 :
                return onChangeViewModuleShowMeAllAction((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeViewModuleRemainingTime((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModuleShowMeAction(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModuleShowMeAction, int fieldId) {
        // Only field id 0 marks the value dirty, and any other field id returns false so no rebind
        // is requested. The eight handlers below follow the same pattern, each setting its own bit
        // from the flag mapping.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModuleMeUser(androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.model.beans.JoinPlayer> ViewModuleMeUser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * The view model itself is registered under id 2. Its change sets the same 0x4 bit as
     * setViewModule, so all of its LiveData fields are read again.
     */
    private boolean onChangeViewModule(com.zalrorel.winkchat.chatRoom.rockPaperScissors.RunningViewModel ViewModule, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModuleShowOtherSideAction(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModuleShowOtherSideAction, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModuleOtherSideUser(androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.model.beans.JoinPlayer> ViewModuleOtherSideUser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModuleOtherActionState(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModuleOtherActionState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModuleResultList(androidx.lifecycle.MutableLiveData<java.util.List<java.lang.Integer>> ViewModuleResultList, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModuleShowMeAllAction(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModuleShowMeAllAction, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModuleRemainingTime(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModuleRemainingTime, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared in one locked step. A change that arrives while the
        // views are being updated therefore sets fresh bits and triggers another pass instead of
        // being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both inputs are read once into locals, so the whole pass works on one view model and one
        // listener even if a setter runs meanwhile.
        com.zalrorel.winkchat.chatRoom.rockPaperScissors.RunningViewModel viewModule = mViewModule;
        android.view.View.OnClickListener actionClickListener = mActionClickListener;
        // Each derived value starts as null, false or 0, and that default is what the views
        // receive when the view model or a LiveData is missing.
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModuleShowMeAction = null;
        java.lang.Boolean viewModuleShowMeActionGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModuleShowMeActionGetValue = false;
        boolean meActionGoneJavaLangBooleanFalse = false;
        androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.model.beans.JoinPlayer> viewModuleMeUser = null;
        com.zalrorel.winkchat.model.beans.JoinPlayer viewModuleMeUserGetValue = null;
        com.zalrorel.winkchat.model.beans.Photo viewModuleMeUserGetValuePhoto = null;
        java.lang.String viewModuleMeUserGetValueName = null;
        java.lang.String viewModuleMeUserGetValuePhotoSmall_url = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModuleShowOtherSideAction = null;
        java.lang.Boolean viewModuleShowOtherSideActionGetValue = null;
        boolean notViewModuleShowOtherSideAction = false;
        boolean otherSideActionGoneJavaLangBooleanFalse = false;
        androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.model.beans.JoinPlayer> viewModuleOtherSideUser = null;
        com.zalrorel.winkchat.model.beans.JoinPlayer viewModuleOtherSideUserGetValue = null;
        com.zalrorel.winkchat.model.beans.Photo viewModuleOtherSideUserGetValuePhoto = null;
        java.lang.String viewModuleOtherSideUserGetValueName = null;
        java.lang.String viewModuleOtherSideUserGetValuePhotoSmall_url = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModuleOtherActionState = null;
        java.lang.Integer viewModuleOtherActionStateGetValue = null;
        boolean viewModuleOtherActionStateGetValueIntegerUnboxInt10 = false;
        boolean otherActionIconGone = false;
        androidx.lifecycle.MutableLiveData<java.util.List<java.lang.Integer>> viewModuleResultList = null;
        java.util.List<java.lang.Integer> viewModuleResultListGetValue = null;
        java.lang.Integer viewModuleResultListGetValue0 = null;
        java.lang.Integer viewModuleResultListGetValue1 = null;
        java.lang.Integer viewModuleResultListGetValue2 = null;
        int viewModuleResultListGetValueIntegerUnboxInt0 = 0;
        int viewModuleResultListGetValueIntegerUnboxInt1 = 0;
        int viewModuleResultListGetValueIntegerUnboxInt2 = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModuleShowMeAllAction = null;
        java.lang.Boolean viewModuleShowMeAllActionGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModuleShowMeAllActionGetValue = false;
        boolean meAllActionGone = false;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModuleRemainingTime = null;
        java.lang.Integer viewModuleCountTimeGetValue = null;
        int viewModuleCountTime = 0;
        boolean viewModuleCountTimeInt5 = false;
        boolean viewModuleCountTimeInt50 = false;
        java.lang.String viewModuleCountTimeGetValueString = null;
        boolean countTimeGone = false;

        // 0x5ff covers bits 0–8 plus 0x400 and leaves out only the listener bit 0x200, so a
        // listener-only change skips all the reads below.
        if ((dirtyFlags & 0x5ffL) != 0) {


                // Mask 0x405 is showMeAction (0x1) | view model (0x4) | invalidate all (0x400).
                // Each block below has the same form with its own bit from the flag mapping.
                if ((dirtyFlags & 0x405L) != 0) {
                        if (viewModule != null) {
                            // read viewModule.showMeAction
                            viewModuleShowMeAction = viewModule.getShowMeAction();
                        }
                        // Registers the current LiveData under id 0, replacing any earlier one.
                        // With a null view model this passes null and removes the observer.
                        updateLiveDataRegistration(0, viewModuleShowMeAction);


                        if (viewModuleShowMeAction != null) {
                            // read viewModule.showMeAction.getValue()
                            viewModuleShowMeActionGetValue = viewModuleShowMeAction.getValue();
                        }
                        // safeUnbox turns a null Boolean into false, so a missing or unset value
                        // hides meActionGroup: null gives false here, which makes the gone flag
                        // true.
                        androidxDatabindingViewDataBindingSafeUnboxViewModuleShowMeActionGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModuleShowMeActionGetValue);
                        meActionGoneJavaLangBooleanFalse = androidx.databinding.ViewDataBinding.safeUnbox(!androidxDatabindingViewDataBindingSafeUnboxViewModuleShowMeActionGetValue);
                }
                if ((dirtyFlags & 0x406L) != 0) {
                        if (viewModule != null) {
                            // read viewModule.meUser
                            viewModuleMeUser = viewModule.getMeUser();
                        }
                        updateLiveDataRegistration(1, viewModuleMeUser);


                        if (viewModuleMeUser != null) {
                            // read viewModule.meUser.getValue()
                            viewModuleMeUserGetValue = viewModuleMeUser.getValue();
                        }
                        // When meUser holds no value, name and photo stay null, and the avatar and
                        // nickname adapters are then called with null.
                        if (viewModuleMeUserGetValue != null) {
                            // read viewModule.meUser.getValue().photo
                            viewModuleMeUserGetValuePhoto = viewModuleMeUserGetValue.photo;
                            // read viewModule.meUser.getValue().name
                            viewModuleMeUserGetValueName = viewModuleMeUserGetValue.name;
                        }
                        if (viewModuleMeUserGetValuePhoto != null) {
                            // read viewModule.meUser.getValue().photo.small_url
                            viewModuleMeUserGetValuePhotoSmall_url = viewModuleMeUserGetValuePhoto.getSmall_url();
                        }
                }
                // 0x40c adds the showOtherSideAction bit (0x8) to the view-model and
                // invalidate-all bits. A null value hides otherSideActionGroup, in the same way as
                // for showMeAction.
                if ((dirtyFlags & 0x40cL) != 0) {
                        if (viewModule != null) {
                            // read viewModule.showOtherSideAction
                            viewModuleShowOtherSideAction = viewModule.getShowOtherSideAction();
                        }
                        updateLiveDataRegistration(3, viewModuleShowOtherSideAction);


                        if (viewModuleShowOtherSideAction != null) {
                            // read viewModule.showOtherSideAction.getValue()
                            viewModuleShowOtherSideActionGetValue = viewModuleShowOtherSideAction.getValue();
                        }
                        notViewModuleShowOtherSideAction = !androidx.databinding.ViewDataBinding.safeUnbox(viewModuleShowOtherSideActionGetValue);
                        otherSideActionGoneJavaLangBooleanFalse = androidx.databinding.ViewDataBinding.safeUnbox(notViewModuleShowOtherSideAction);
                }
                // 0x414 uses the otherSideUser bit 0x10. The name and photo URL are read with the
                // same null guards as meUser.
                if ((dirtyFlags & 0x414L) != 0) {
                        if (viewModule != null) {
                            // read viewModule.otherSideUser
                            viewModuleOtherSideUser = viewModule.getOtherSideUser();
                        }
                        updateLiveDataRegistration(4, viewModuleOtherSideUser);


                        if (viewModuleOtherSideUser != null) {
                            // read viewModule.otherSideUser.getValue()
                            viewModuleOtherSideUserGetValue = viewModuleOtherSideUser.getValue();
                        }
                        if (viewModuleOtherSideUserGetValue != null) {
                            // read viewModule.otherSideUser.getValue().name
                            viewModuleOtherSideUserGetValueName = viewModuleOtherSideUserGetValue.name;
                            // read viewModule.otherSideUser.getValue().photo
                            viewModuleOtherSideUserGetValuePhoto = viewModuleOtherSideUserGetValue.photo;
                        }
                        if (viewModuleOtherSideUserGetValuePhoto != null) {
                            // read viewModule.otherSideUser.getValue().photo.small_url
                            viewModuleOtherSideUserGetValuePhotoSmall_url = viewModuleOtherSideUserGetValuePhoto.getSmall_url();
                        }
                }
                // 0x42c includes both otherActionState (0x20) and showOtherSideAction (0x8),
                // because the visibility of otherActionIcon depends on both.
                if ((dirtyFlags & 0x42cL) != 0) {
                        if (viewModule != null) {
                            // read viewModule.otherActionState
                            viewModuleOtherActionState = viewModule.getOtherActionState();
                        }
                        updateLiveDataRegistration(5, viewModuleOtherActionState);


                        if (viewModuleOtherActionState != null) {
                            // read viewModule.otherActionState.getValue()
                            viewModuleOtherActionStateGetValue = viewModuleOtherActionState.getValue();
                        }
                        // A null state unboxes to 0, so it counts as not equal to 1.
                        viewModuleOtherActionStateGetValueIntegerUnboxInt10 = androidx.databinding.ViewDataBinding.safeUnbox(viewModuleOtherActionStateGetValue) == 1;

                        if ((dirtyFlags & 0x42cL) != 0) {
                            // Sets a branch flag only in the local copy: 0x4000 when the state is
                            // 1, otherwise 0x2000. The block after the main section uses it to
                            // decide whether showOtherSideAction still needs reading.
                            if(viewModuleOtherActionStateGetValueIntegerUnboxInt10) {
                                    dirtyFlags |= 0x4000L;
                            }
                            else {
                                    dirtyFlags |= 0x2000L;
                            }
                        }
                }
                if ((dirtyFlags & 0x444L) != 0) {
                        if (viewModule != null) {
                            // read viewModule.resultList
                            viewModuleResultList = viewModule.getResultList();
                        }
                        updateLiveDataRegistration(6, viewModuleResultList);


                        if (viewModuleResultList != null) {
                            // read viewModule.resultList.getValue()
                            viewModuleResultListGetValue = viewModuleResultList.getValue();
                        }
                        // getFromList returns null for an index past the end of the list, and
                        // safeUnbox then gives 0. For example, a list [2] yields 2, 0 and 0 for
                        // result0, result1 and result2.
                        if (viewModuleResultListGetValue != null) {
                            // read viewModule.resultList.getValue()[1]
                            viewModuleResultListGetValue1 = getFromList(viewModuleResultListGetValue, 1);
                            // read viewModule.resultList.getValue()[2]
                            viewModuleResultListGetValue2 = getFromList(viewModuleResultListGetValue, 2);
                            // read viewModule.resultList.getValue()[0]
                            viewModuleResultListGetValue0 = getFromList(viewModuleResultListGetValue, 0);
                        }
                        viewModuleResultListGetValueIntegerUnboxInt1 = androidx.databinding.ViewDataBinding.safeUnbox(viewModuleResultListGetValue1);
                        viewModuleResultListGetValueIntegerUnboxInt2 = androidx.databinding.ViewDataBinding.safeUnbox(viewModuleResultListGetValue2);
                        viewModuleResultListGetValueIntegerUnboxInt0 = androidx.databinding.ViewDataBinding.safeUnbox(viewModuleResultListGetValue0);
                }
                // 0x484 uses the showMeAllAction bit (0x80). As with showMeAction, a null value
                // hides the group.
                if ((dirtyFlags & 0x484L) != 0) {
                        if (viewModule != null) {
                            // read viewModule.showMeAllAction
                            viewModuleShowMeAllAction = viewModule.getShowMeAllAction();
                        }
                        updateLiveDataRegistration(7, viewModuleShowMeAllAction);


                        if (viewModuleShowMeAllAction != null) {
                            // read viewModule.showMeAllAction.getValue()
                            viewModuleShowMeAllActionGetValue = viewModuleShowMeAllAction.getValue();
                        }
                        androidxDatabindingViewDataBindingSafeUnboxViewModuleShowMeAllActionGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModuleShowMeAllActionGetValue);
                        meAllActionGone = androidx.databinding.ViewDataBinding.safeUnbox(!androidxDatabindingViewDataBindingSafeUnboxViewModuleShowMeAllActionGetValue);
                }
                // 0x504 uses the remainingTime bit (0x100). Its value feeds both the countdown
                // text and the visibility of the count group.
                if ((dirtyFlags & 0x504L) != 0) {
                        if (viewModule != null) {
                            // read viewModule.remainingTime
                            viewModuleRemainingTime = viewModule.getRemainingTime();
                        }
                        updateLiveDataRegistration(8, viewModuleRemainingTime);


                        if (viewModuleRemainingTime != null) {
                            // read viewModule.remainingTime.getValue()
                            viewModuleCountTimeGetValue = viewModuleRemainingTime.getValue();
                        }
                        // A null remaining time becomes 0, which displays "0" and keeps the count
                        // group visible.
                        viewModuleCountTime = androidx.databinding.ViewDataBinding.safeUnbox(viewModuleCountTimeGetValue);
                        // Example: 7 is true here, so the group is hidden. 3 is false here and
                        // false in the next test, so the group is shown. -1 is hidden by the next
                        // test.
                        viewModuleCountTimeInt5 = viewModuleCountTime > 5;
                        viewModuleCountTimeInt50 = viewModuleCountTime < 0;
                        if((dirtyFlags & 0x504L) != 0) {
                            if(viewModuleCountTimeInt5) {
                                    dirtyFlags |= 0x1000L;
                            }
                            else {
                                    dirtyFlags |= 0x800L;
                            }
                        }


                        // read String.valueOf(viewModule.remainingTime.getValue())
                        viewModuleCountTimeGetValueString = java.lang.String.valueOf(viewModuleCountTime);
                }
        }

        // Runs only when otherActionState is not 1, the case where the icon's visibility depends
        // on showOtherSideAction. The value is read again because the 0x40c block is skipped when
        // only 0x20 is dirty, which would leave notViewModuleShowOtherSideAction at its default of
        // false.
        if ((dirtyFlags & 0x2000L) != 0) {
                if (viewModule != null) {
                    // read viewModule.showOtherSideAction
                    viewModuleShowOtherSideAction = viewModule.getShowOtherSideAction();
                }
                updateLiveDataRegistration(3, viewModuleShowOtherSideAction);

                if (viewModuleShowOtherSideAction != null) {
                    // read viewModule.showOtherSideAction.getValue()
                    viewModuleShowOtherSideActionGetValue = viewModuleShowOtherSideAction.getValue();
                }
                notViewModuleShowOtherSideAction = !androidx.databinding.ViewDataBinding.safeUnbox(viewModuleShowOtherSideActionGetValue);
        }
        if ((dirtyFlags & 0x504L) != 0) {
                // hidden while the remaining time is above 5 or below 0
                countTimeGone = viewModuleCountTimeInt5 ? true : viewModuleCountTimeInt50;
        }
        // Example: state 1 hides the icon whatever showOtherSideAction holds. State 2 with
        // showOtherSideAction true shows the icon, and state 2 with it false or null hides it.
        if ((dirtyFlags & 0x42cL) != 0) {
                // read viewModule.otherActionState.getValue() == 1 ? true : !viewModule.showOtherSideAction.getValue()
                otherActionIconGone = viewModuleOtherActionStateGetValueIntegerUnboxInt10 ? true : notViewModuleShowOtherSideAction;
        }

        // 0x600 is the listener bit 0x200 | invalidate all. All three action views share the same
        // listener, so the listener has to tell them apart by the clicked view.
        if ((dirtyFlags & 0x600L) != 0) {
                this.action0.setOnClickListener(actionClickListener);
                this.action1.setOnClickListener(actionClickListener);
                this.action2.setOnClickListener(actionClickListener);
        }
        // The countdown text and the count group's visibility are updated together from the same
        // remainingTime read.
        if ((dirtyFlags & 0x504L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countTime, viewModuleCountTimeGetValueString);
                com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.countTimeGroup, countTimeGone);
        }
        if ((dirtyFlags & 0x484L) != 0) {
                com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.meAllActionGroup, meAllActionGone);
        }
        if ((dirtyFlags & 0x405L) != 0) {
                com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.meActionGroup, meActionGoneJavaLangBooleanFalse);
        }
        if ((dirtyFlags & 0x42cL) != 0) {
                com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.otherActionIcon, otherActionIconGone);
        }
        if ((dirtyFlags & 0x40cL) != 0) {
                com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.otherSideActionGroup, otherSideActionGoneJavaLangBooleanFalse);
        }
        // Each player's avatar and nickname come from the same LiveData read, so they always
        // change together.
        if ((dirtyFlags & 0x406L) != 0) {
                com.zalrorel.winkchat.view.adapter.ImageAdapterKt.avatar(this.meAvatar, viewModuleMeUserGetValuePhotoSmall_url);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.meNickname, viewModuleMeUserGetValueName);
        }
        if ((dirtyFlags & 0x414L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.otherSideNickname, viewModuleOtherSideUserGetValueName);
                com.zalrorel.winkchat.view.adapter.ImageAdapterKt.avatar(this.otherSideUserAvatar, viewModuleOtherSideUserGetValuePhotoSmall_url);
        }
        // Each result view receives the int from the list slot with the same index, and missing
        // slots arrive as 0.
        if ((dirtyFlags & 0x444L) != 0) {
                com.zalrorel.winkchat.chatRoom.rockPaperScissors.RunningViewModelKt.castToWinnerResult(this.result0, viewModuleResultListGetValueIntegerUnboxInt0);
                com.zalrorel.winkchat.chatRoom.rockPaperScissors.RunningViewModelKt.castToWinnerResult(this.result1, viewModuleResultListGetValueIntegerUnboxInt1);
                com.zalrorel.winkchat.chatRoom.rockPaperScissors.RunningViewModelKt.castToWinnerResult(this.result2, viewModuleResultListGetValueIntegerUnboxInt2);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModule.showMeAction
        flag 1 (0x2L): viewModule.meUser
        flag 2 (0x4L): viewModule
        flag 3 (0x8L): viewModule.showOtherSideAction
        flag 4 (0x10L): viewModule.otherSideUser
        flag 5 (0x20L): viewModule.otherActionState
        flag 6 (0x40L): viewModule.resultList
        flag 7 (0x80L): viewModule.showMeAllAction
        flag 8 (0x100L): viewModule.remainingTime
        flag 9 (0x200L): actionClickListener
        flag 10 (0x400L): invalidate all
        flag 11 (0x800L): viewModule.remainingTime.getValue() > 5 is false
        flag 12 (0x1000L): viewModule.remainingTime.getValue() > 5 is true
        flag 13 (0x2000L): viewModule.otherActionState.getValue() == 1 is false
        flag 14 (0x4000L): viewModule.otherActionState.getValue() == 1 is true
    flag mapping end*/
}
