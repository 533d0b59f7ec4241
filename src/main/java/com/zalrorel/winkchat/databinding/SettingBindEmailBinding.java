/*
 * Declares the email-binding screen's binding. Its only view field is the included title-bar
 * binding, and it also holds a bindable presenter. Every inflate and bind overload ends in
 * ViewDataBinding with R.layout.setting_bind_email, using DataBindingUtil's default component
 * unless one is given.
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
 * Binding for R.layout.setting_bind_email. Email binding screen: only the title bar, whose back button calls the presenter.
 */
public abstract class SettingBindEmailBinding extends ViewDataBinding {
  @NonNull
  public final com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout;

  /**
   * Set only through the subclass's setPresenter, and null until then.
   */
  @Bindable
  protected Presenter mPresenter;

  protected SettingBindEmailBinding(Object _bindingComponent, View _root, int _localFieldCount, com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.msgTitleLayout = msgTitleLayout;
    // Makes this binding the container of the title binding it just stored.
    setContainedBinding(this.msgTitleLayout);
  }

  public abstract void setPresenter(@Nullable Presenter presenter);

  @Nullable
  public Presenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static SettingBindEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters; with true, the inflated view
    // is also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingBindEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SettingBindEmailBinding>inflateInternal(inflater, R.layout.setting_bind_email, root, attachToRoot, component);
  }

  @NonNull
  public static SettingBindEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingBindEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false, so the root view comes back detached.
    return ViewDataBinding.<SettingBindEmailBinding>inflateInternal(inflater, R.layout.setting_bind_email, null, false, component);
  }

  public static SettingBindEmailBinding bind(@NonNull View view) {
    // Binds a view already inflated from this layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingBindEmailBinding bind(@NonNull View view, @Nullable Object component) {
    return (SettingBindEmailBinding)bind(component, view, R.layout.setting_bind_email);
  }
}
