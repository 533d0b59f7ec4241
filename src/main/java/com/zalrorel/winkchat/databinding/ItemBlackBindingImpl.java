/*
 * Fills an item_black row with a FriendInfo's name and age, and passes clicks on the row container
 * to an OnBindingItemClickListener together with that friend. setFriend and setItemClick store
 * their values, set a dirty bit and request a rebind. executeBindings then writes the texts and,
 * on a full invalidation, attaches a single click callback. That callback reads the current friend
 * and listener at click time. No slots are observed, so only the two setters and invalidateAll
 * lead to a bind.
 */
package com.zalrorel.winkchat.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cuechat.voice.group.R;
import com.zalrorel.winkchat.listener.OnBindingItemClickListener;
import com.zalrorel.winkchat.model.beans.FriendInfo;

public class ItemBlackBindingImpl extends ItemBlackBinding implements com.zalrorel.winkchat.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views 3 to 7 are found by id; indices 0 to 2 have no entry here and are found by tag,
        // which is why only those three have their tags cleared below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.friend_item_avater_icon, 3);
        sViewsWithIds.put(R.id.friend_item_country_icon, 4);
        sViewsWithIds.put(R.id.friend_item_man_icon, 5);
        sViewsWithIds.put(R.id.friend_item_woman_icon, 6);
        sViewsWithIds.put(R.id.tvRemove, 7);
    }
    /**
     * One listener kept for the life of the binding; source id 1 comes back through
     * _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback5;

    /**
     * Bit 0x1 marks a new friend, 0x2 a new listener and 0x4 a full invalidation.
     */
    private long mDirtyFlags = -1;

    public ItemBlackBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemBlackBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed slots: the friend and listener are plain values, and onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (com.zalrorel.winkchat.view.iwidget.VipHeadView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        this.friendItemAge.setTag(null);
        this.friendItemLabel.setTag(null);
        this.friendItemRelativeLayout.setTag(null);
        setRootTag(root);
        // Created before invalidateAll so that the first executeBindings pass has a listener to
        // attach.
        mCallback5 = new com.zalrorel.winkchat.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Ids 3 and 4 match the ids that setFriend and setItemClick pass to notifyPropertyChanged;
        // any other id returns false.
        if (3 == variableId) {
            setFriend((FriendInfo) variable);
        }
        else if (4 == variableId) {
            setItemClick((OnBindingItemClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFriend(@Nullable FriendInfo Friend) {
        this.mFriend = Friend;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setItemClick(@Nullable OnBindingItemClickListener ItemClick) {
        this.mItemClick = ItemClick;
        // Bit 0x2 falls outside both masks in executeBindings, so a new listener alone changes no
        // view; the click path reads mItemClick directly.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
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
        int friendGetAge = 0;
        java.lang.String friendGetName = null;
        java.lang.String integerToStringFriendGet = null;
        com.zalrorel.winkchat.model.beans.FriendInfo friend = mFriend;
        com.zalrorel.winkchat.listener.OnBindingItemClickListener itemClick = mItemClick;

        // Mask 0x5 covers a new friend or a full invalidation. Example: setFriend alone leaves the
        // flags at 0x1, so both texts update but the listener step below is skipped.
        if ((dirtyFlags & 0x5L) != 0) {


            // With a null friend the name stays null and the age stays 0, so String.valueOf gives
            // "0" for the age view.
            if (friend != null) {
                // read friend.getName()
                friendGetName = friend.getName();
                // read friend.getAge()
                friendGetAge = friend.getAge();
            }

                // read String.valueOf(friend.getAge())
                integerToStringFriendGet = java.lang.String.valueOf(friendGetAge);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.friendItemAge, integerToStringFriendGet);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.friendItemLabel, friendGetName);
        }
        // Only a full invalidation attaches the listener, since mCallback5 is the same object on
        // every pass.
        if ((dirtyFlags & 0x4L) != 0) {
            this.friendItemRelativeLayout.setOnClickListener(mCallback5);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.zalrorel.winkchat.model.beans.FriendInfo friend = mFriend;
        // itemClick != null
        boolean itemClickJavaLangObjectNull = false;
        com.zalrorel.winkchat.listener.OnBindingItemClickListener itemClick = mItemClick;



        itemClickJavaLangObjectNull = (itemClick) != (null);
        // With no listener the click is ignored; when a listener exists it still receives the
        // friend, which may be null.
        if (itemClickJavaLangObjectNull) {




            itemClick.onClicked(callbackArg_0, friend);
        }
    }
}
