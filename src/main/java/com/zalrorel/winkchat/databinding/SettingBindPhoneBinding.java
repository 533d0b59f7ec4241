/*
 * Declares the phone-binding screen's binding. Its final fields, each set once by the constructor,
 * are the phone prefix row and text, the two input fields, the send-code and next buttons, and the
 * included title bar. A bindable presenter is set by subclasses. The static inflate and bind
 * overloads all end in ViewDataBinding with R.layout.setting_bind_phone, taking the component from
 * DataBindingUtil by default.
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
 * Binding for R.layout.setting_bind_phone. Phone binding screen: the send-code and next buttons send their clicks to the presenter.
 */
public abstract class SettingBindPhoneBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView bindphoneNext;

  @NonNull
  public final android.widget.EditText etCode;

  @NonNull
  public final android.widget.EditText etPhoneNumber;

  @NonNull
  public final android.widget.LinearLayout llPhonePrefix;

  @NonNull
  public final com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout;

  @NonNull
  public final android.widget.TextView tvPhonePrefix;

  @NonNull
  public final android.widget.TextView tvSendCode;

  /**
   * Holds the presenter that SettingBindPhoneBindingImpl's click callbacks read, and is null until
   * setPresenter runs.
   */
  @Bindable
  protected Presenter mPresenter;

  /**
   * The parameters follow the field names in alphabetical order, and SettingBindPhoneBindingImpl
   * passes its slots to match.
   */
  protected SettingBindPhoneBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView bindphoneNext, android.widget.EditText etCode, android.widget.EditText etPhoneNumber, android.widget.LinearLayout llPhonePrefix, com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout, android.widget.TextView tvPhonePrefix, android.widget.TextView tvSendCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bindphoneNext = bindphoneNext;
    this.etCode = etCode;
    this.etPhoneNumber = etPhoneNumber;
    this.llPhonePrefix = llPhonePrefix;
    this.msgTitleLayout = msgTitleLayout;
    // Links the title binding to this one as its container right after the field is stored.
    setContainedBinding(this.msgTitleLayout);
    this.tvPhonePrefix = tvPhonePrefix;
    this.tvSendCode = tvSendCode;
  }

  public abstract void setPresenter(@Nullable Presenter presenter);

  @Nullable
  public Presenter getPresenter() {
    // Returns the last stored presenter, or null.
    return mPresenter;
  }

  @NonNull
  public static SettingBindPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters; with true, the inflated view
    // is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingBindPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SettingBindPhoneBinding>inflateInternal(inflater, R.layout.setting_bind_phone, root, attachToRoot, component);
  }

  @NonNull
  public static SettingBindPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingBindPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated root is returned detached.
    return ViewDataBinding.<SettingBindPhoneBinding>inflateInternal(inflater, R.layout.setting_bind_phone, null, false, component);
  }

  public static SettingBindPhoneBinding bind(@NonNull View view) {
    // Wraps a view already inflated from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingBindPhoneBinding bind(@NonNull View view, @Nullable Object component) {
    return (SettingBindPhoneBinding)bind(component, view, R.layout.setting_bind_phone);
  }
}
