/*
 * Declares the binding for the item_black layout: eight views as public final fields and two
 * bindable variables, a FriendInfo and a click listener, which a subclass applies to those views.
 * The static inflate and bind methods all end in ViewDataBinding helpers keyed by
 * R.layout.item_black. The overloads without a component pass DataBindingUtil's default component.
 */
package com.zalrorel.winkchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.OnBindingItemClickListener;
import com.zalrorel.winkchat.model.beans.FriendInfo;
import com.zalrorel.winkchat.view.iwidget.VipHeadView;

public abstract class ItemBlackBinding extends ViewDataBinding {
  @NonNull
  public final TextView friendItemAge;

  @NonNull
  public final VipHeadView friendItemAvaterIcon;

  @NonNull
  public final ImageView friendItemCountryIcon;

  @NonNull
  public final TextView friendItemLabel;

  @NonNull
  public final ImageView friendItemManIcon;

  @NonNull
  public final RelativeLayout friendItemRelativeLayout;

  @NonNull
  public final ImageView friendItemWomanIcon;

  @NonNull
  public final TextView tvRemove;

  /**
   * Written by the subclass's setFriend; getFriend returns whatever was last set, which may be
   * null.
   */
  @Bindable
  protected FriendInfo mFriend;

  /**
   * Written by the subclass's setItemClick and returned as stored by getItemClick.
   */
  @Bindable
  protected OnBindingItemClickListener mItemClick;

  /**
   * Each view argument is stored unchanged in its field; _localFieldCount is passed on to
   * ViewDataBinding as the number of observed slots the subclass needs.
   */
  protected ItemBlackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView friendItemAge, VipHeadView friendItemAvaterIcon, ImageView friendItemCountryIcon,
      TextView friendItemLabel, ImageView friendItemManIcon, RelativeLayout friendItemRelativeLayout,
      ImageView friendItemWomanIcon, TextView tvRemove) {
    super(_bindingComponent, _root, _localFieldCount);
    this.friendItemAge = friendItemAge;
    this.friendItemAvaterIcon = friendItemAvaterIcon;
    this.friendItemCountryIcon = friendItemCountryIcon;
    this.friendItemLabel = friendItemLabel;
    this.friendItemManIcon = friendItemManIcon;
    this.friendItemRelativeLayout = friendItemRelativeLayout;
    this.friendItemWomanIcon = friendItemWomanIcon;
    this.tvRemove = tvRemove;
  }

  /**
   * Implementations store the friend and schedule the views to be refreshed from it.
   */
  public abstract void setFriend(@Nullable FriendInfo friend);

  @Nullable
  public FriendInfo getFriend() {
    return mFriend;
  }

  public abstract void setItemClick(@Nullable OnBindingItemClickListener itemClick);

  @Nullable
  public OnBindingItemClickListener getItemClick() {
    return mItemClick;
  }

  /**
   * Passing attachToRoot as true adds the inflated view to root; root, when given, also supplies
   * the layout params.
   */
  @NonNull
  public static ItemBlackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBlackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates item_black and returns the binding created for it, typed as
    // ItemBlackBinding.
    return ViewDataBinding.<ItemBlackBinding>inflateInternal(inflater, R.layout.item_black, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBlackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBlackBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the new view is not attached and gets no parent layout params.
    return ViewDataBinding.<ItemBlackBinding>inflateInternal(inflater, R.layout.item_black, null, false, component);
  }

  public static ItemBlackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemBlackBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view that was already inflated; the cast only holds when that view
    // comes from item_black.
    return (ItemBlackBinding)bind(component, view, R.layout.item_black);
  }
}
