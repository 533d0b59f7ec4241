/*
 * Gives callers a typed handle on the privacy layout, created or attached through the static
 * inflate and bind methods. The instance exposes the three row views, the included title-bar
 * binding and the presenter variable. Overloads without a component pass DataBindingUtil's default
 * component to the deprecated overloads, which call ViewDataBinding with R.layout.setting_privacy.
 * setPresenter is abstract: the subclass stores the value, marks it dirty and schedules a rebind.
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
 * Binding for R.layout.setting_privacy. Privacy screen: the black list, delete-account and log-off rows send their clicks to the presenter.
 */
public abstract class SettingPrivacyBinding extends ViewDataBinding {
  /**
   * The rows are SelectView widgets; the subclass attaches a click listener to each one on a full
   * rebind.
   */
  @NonNull
  public final com.zalrorel.winkchat.view.iwidget.SelectView blacklist;

  @NonNull
  public final com.zalrorel.winkchat.view.iwidget.SelectView delete;

  @NonNull
  public final com.zalrorel.winkchat.view.iwidget.SelectView logout;

  @NonNull
  public final com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout;

  @Bindable
  protected Presenter mPresenter;

  protected SettingPrivacyBinding(Object _bindingComponent, View _root, int _localFieldCount, com.zalrorel.winkchat.view.iwidget.SelectView blacklist, com.zalrorel.winkchat.view.iwidget.SelectView delete, com.zalrorel.winkchat.view.iwidget.SelectView logout, com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blacklist = blacklist;
    this.delete = delete;
    this.logout = logout;
    this.msgTitleLayout = msgTitleLayout;
    // Registers the title bar as a child binding of this one, so this binding can drive it.
    setContainedBinding(this.msgTitleLayout);
  }

  public abstract void setPresenter(@Nullable Presenter presenter);

  @Nullable
  public Presenter getPresenter() {
    // Null until setPresenter is called.
    return mPresenter;
  }

  @NonNull
  public static SettingPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SettingPrivacyBinding>inflateInternal(inflater, R.layout.setting_privacy, root, attachToRoot, component);
  }

  @NonNull
  public static SettingPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attach, the root gets no layout params from a parent, and the caller
    // must add it to a view tree.
    return ViewDataBinding.<SettingPrivacyBinding>inflateInternal(inflater, R.layout.setting_privacy, null, false, component);
  }

  public static SettingPrivacyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingPrivacyBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from setting_privacy; the layout id selects this binding
    // class.
    return (SettingPrivacyBinding)bind(component, view, R.layout.setting_privacy);
  }
}
