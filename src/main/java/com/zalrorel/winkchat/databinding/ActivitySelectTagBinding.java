/*
 * Declares the tag-selection binding: the tag flow container and the included title-bar binding
 * are final fields, and a bindable presenter is written by subclasses. Every static inflate and
 * bind overload ends in ViewDataBinding with R.layout.activity_select_tag. When no component is
 * given, the overload fills it in from DataBindingUtil's default.
 */
package com.zalrorel.winkchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.Presenter;

/**
 * Binding for R.layout.activity_select_tag. Tag selection screen: the title bar and the flow of tags.
 */
public abstract class ActivitySelectTagBinding extends ViewDataBinding {
  @NonNull
  public final com.zalrorel.winkchat.view.iwidget.FlowLayout fl;

  @NonNull
  public final com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout;

  /**
   * This field is written by the subclass's setPresenter; getPresenter returns whatever was last
   * stored, or null before any call.
   */
  @Bindable
  protected Presenter mPresenter;

  protected ActivitySelectTagBinding(Object _bindingComponent, View _root, int _localFieldCount, com.zalrorel.winkchat.view.iwidget.FlowLayout fl, com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fl = fl;
    this.msgTitleLayout = msgTitleLayout;
    // Links the title binding to this one as its container, right after the field is stored.
    setContainedBinding(this.msgTitleLayout);
  }

  public abstract void setPresenter(@Nullable Presenter presenter);

  @Nullable
  public Presenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static ActivitySelectTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters; with true, the inflated view
    // is also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySelectTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySelectTagBinding>inflateInternal(inflater, R.layout.activity_select_tag, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySelectTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySelectTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the returned root view is never attached.
    return ViewDataBinding.<ActivitySelectTagBinding>inflateInternal(inflater, R.layout.activity_select_tag, null, false, component);
  }

  public static ActivitySelectTagBinding bind(@NonNull View view) {
    // Wraps a view already inflated from this layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySelectTagBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySelectTagBinding)bind(component, view, R.layout.activity_select_tag);
  }
}
