/*
 * Declares the binding for the msg_title_layout title bar, exposing nine views as public final
 * fields and one bindable Presenter for a subclass to apply. Inflating and binding go through
 * ViewDataBinding helpers tied to R.layout.msg_title_layout, and the short overloads pass
 * DataBindingUtil's default component.
 */
package com.zalrorel.winkchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.Presenter;

public abstract class MsgTitleLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivFriend;

  @NonNull
  public final ImageView ivVipLevel;

  @NonNull
  public final ImageView naviBack;

  @NonNull
  public final LinearLayout rightAddImg;

  @NonNull
  public final ImageView rightContent;

  @NonNull
  public final RelativeLayout rl;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView titleAvaterView;

  @NonNull
  public final TextView tvFriend;

  /**
   * Set through the subclass's setPresenter and returned as stored by getPresenter, which may be
   * null.
   */
  @Bindable
  protected Presenter mPresenter;

  /**
   * The views arrive already located and are stored without checks; _localFieldCount goes to
   * ViewDataBinding unchanged.
   */
  protected MsgTitleLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivFriend, ImageView ivVipLevel, ImageView naviBack, LinearLayout rightAddImg,
      ImageView rightContent, RelativeLayout rl, TextView title, ImageView titleAvaterView,
      TextView tvFriend) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivFriend = ivFriend;
    this.ivVipLevel = ivVipLevel;
    this.naviBack = naviBack;
    this.rightAddImg = rightAddImg;
    this.rightContent = rightContent;
    this.rl = rl;
    this.title = title;
    this.titleAvaterView = titleAvaterView;
    this.tvFriend = tvFriend;
  }

  /**
   * Implementations decide whether storing the presenter also schedules a rebind.
   */
  public abstract void setPresenter(@Nullable Presenter presenter);

  @Nullable
  public Presenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static MsgTitleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot as true adds the inflated title bar to root; root, when given, supplies its
    // layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MsgTitleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates msg_title_layout and returns the binding created for it, typed as
    // MsgTitleLayoutBinding.
    return ViewDataBinding.<MsgTitleLayoutBinding>inflateInternal(inflater, R.layout.msg_title_layout, root, attachToRoot, component);
  }

  @NonNull
  public static MsgTitleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MsgTitleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the view is not attached and has no parent layout params.
    return ViewDataBinding.<MsgTitleLayoutBinding>inflateInternal(inflater, R.layout.msg_title_layout, null, false, component);
  }

  public static MsgTitleLayoutBinding bind(@NonNull View view) {
    // Uses the default component, like the shorter inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MsgTitleLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds for a view inflated from msg_title_layout.
    return (MsgTitleLayoutBinding)bind(component, view, R.layout.msg_title_layout);
  }
}
