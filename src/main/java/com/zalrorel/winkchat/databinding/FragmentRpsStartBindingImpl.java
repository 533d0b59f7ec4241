/*
 * Binds a rock-paper-scissors history view model to a start screen of fourteen views. It shows one
 * animation view when there is no history record, and the stats views with their texts when there
 * is one. Setting the view model through setViewModule or setVariable marks a dirty bit and
 * requests a rebind; the history LiveData is observed too, so its updates also mark a bit.
 * executeBindings later snapshots and clears the bits, reads the current RPSInfo and pushes
 * visibility flags and text to the views. mDirtyFlags is shared between these paths and is guarded
 * by synchronizing on this instance.
 */
package com.zalrorel.winkchat.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.RPSHistoryViewModel;

public class FragmentRpsStartBindingImpl extends FragmentRpsStartBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // With no included layouts and no id map, mapBindings finds every one of the fourteen
        // views by tag rather than by id.
        sIncludes = null;
        sViewsWithIds = null;
    }
    
    /**
     * The mboundViewN fields hold the views with no id, taken from index N of the bindings array;
     * they are private because only executeBindings writes to them.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final com.opensource.svgaplayer.SVGAImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final android.widget.TextView mboundView11;
    @NonNull
    private final com.opensource.svgaplayer.SVGAImageView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final android.widget.TextView mboundView9;

    /**
     * Bit 0x1 marks a change of the history LiveData, 0x2 a change or replacement of the view
     * model, and 0x4 a full invalidation. The starting value of -1 sets every bit until the
     * constructor's invalidateAll overwrites it with 0x4.
     */
    private long mDirtyFlags = -1;

    public FragmentRpsStartBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the length of the bindings array, one slot per tagged view, indices 0 to 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentRpsStartBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed slots: slot 0 for the history LiveData and slot 1 for the
        // view model, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        // Clears the tags that mapBindings used to locate each view, leaving the tag of every
        // bound view empty.
        this.addGameAlert.setTag(null);
        this.consecutiveWins.setTag(null);
        this.gameCount.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.opensource.svgaplayer.SVGAImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView2 = (com.opensource.svgaplayer.SVGAImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.startMatch.setTag(null);
        this.temp0.setTag(null);
        this.wineCount.setTag(null);
        this.wineRatio.setTag(null);
        setRootTag(root);
        // Schedules the first bind while mViewModule is still null, so the views start in the
        // no-history state.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x4 alone already falls inside the 0x7 mask
                // that executeBindings checks before touching any view.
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
        // 7 is the same property id that setViewModule passes to notifyPropertyChanged; any other
        // id sets nothing and returns false.
        if (7 == variableId) {
            setViewModule((RPSHistoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModule(@Nullable RPSHistoryViewModel ViewModule) {
        // Moves slot 1's observer to the new view model and drops any observer of the previous
        // one, so its property changes reach onChangeViewModule.
        updateRegistration(1, ViewModule);
        this.mViewModule = ViewModule;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes by the slot number used at registration: 0 for the LiveData and 1 for the view
        // model; unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModuleHistory((androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSInfo>) object, fieldId);
            case 1 :
                return onChangeViewModule((RPSHistoryViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModuleHistory(androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSInfo> ViewModuleHistory, int fieldId) {
        // Only fieldId 0 marks bit 0x1 and returns true; any other property id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModule(RPSHistoryViewModel ViewModule, int fieldId) {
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
        // Snapshots and clears the flags under the lock, so changes that arrive while the views
        // are updated set fresh bits for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String boutCount = null;
        java.lang.String winHold = null;
        java.lang.String winrate = null;
        java.lang.String stjdbXyhfjdEnte = null;
        com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.RPSHistoryViewModel viewModule = mViewModule;
        java.lang.String winCount = null;
        boolean viewModuleHistoryNull = false;
        com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSInfo viewModuleHistoryInfo = null;
        boolean viewModuleHistoryNotNull = false;
        androidx.lifecycle.MutableLiveData<com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSInfo> viewModuleHistory = null;

        // Any of the three bits leads here, so every change rereads the whole chain from the view
        // model through getHistory to the current RPSInfo.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModule != null) {
                    // read viewModule.getHistory()
                    viewModuleHistory = viewModule.getHistory();
                }

                // Re-registering on each pass keeps slot 0 tied to the current view model's
                // LiveData; a null here, when the view model is null, stops observing the old one.
                updateLiveDataRegistration(0, viewModuleHistory);

                if (viewModuleHistory != null) {
                    // read viewModule.history.getValue()
                    viewModuleHistoryInfo = viewModuleHistory.getValue();
                }

                // The five texts stay null when the LiveData has no value yet or there is no view
                // model.
                if (viewModuleHistoryInfo != null) {
                    boutCount = viewModuleHistoryInfo.getBoutCount();
                    stjdbXyhfjdEnte = viewModuleHistoryInfo.getAnte();
                    winrate = viewModuleHistoryInfo.getWinRate();
                    winCount = viewModuleHistoryInfo.getWinCount();
                    winHold = viewModuleHistoryInfo.getWinHold();
                }

                viewModuleHistoryNotNull = (viewModuleHistoryInfo) != (null);
                // The ante is then formatted into R.string.stjdb_xyhfjd even when no record
                // exists, in which case a null argument is passed and addGameAlert also receives
                // viewModuleHistoryNull as true.
                viewModuleHistoryNull = (viewModuleHistoryInfo) == (null);
                // format the ante into the alert text
                stjdbXyhfjdEnte = this.addGameAlert.getResources().getString(R.string.stjdb_xyhfjd, stjdbXyhfjdEnte);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Every view except mboundView1 receives viewModuleHistoryNull, and mboundView1
            // receives the opposite flag, so it is toggled against the rest. Example: with an
            // RPSInfo present, the twelve other views get false and mboundView1 gets true.
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.addGameAlert, viewModuleHistoryNull);
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.consecutiveWins, viewModuleHistoryNull);
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.gameCount, viewModuleHistoryNull);
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.mboundView1, viewModuleHistoryNotNull);
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.mboundView10, viewModuleHistoryNull);
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.mboundView11, viewModuleHistoryNull);
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.mboundView2, viewModuleHistoryNull);
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.mboundView8, viewModuleHistoryNull);
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.mboundView9, viewModuleHistoryNull);
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.startMatch, viewModuleHistoryNull);
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.temp0, viewModuleHistoryNull);
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.wineCount, viewModuleHistoryNull);
            com.zalrorel.winkchat.view.adapter.ViewAdapterKt.isGone(this.wineRatio, viewModuleHistoryNull);
            // Only five views get text; mboundView2, mboundView8 to mboundView11, startMatch and
            // temp0 are given visibility only.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addGameAlert, stjdbXyhfjdEnte);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.consecutiveWins, winHold);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gameCount, boutCount);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wineCount, winCount);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wineRatio, winrate);
        }
    }
}
