/*
 * Declares the views of the account binding screen layout and its presenter variable, and offers
 * the static ways to get an instance. Each inflate overload without a component forwards to one
 * that passes DataBindingUtil.getDefaultComponent() and inflates R.layout.account_bind. bind
 * attaches to a view that already holds that layout. setPresenter is abstract, so the subclass
 * that stores mPresenter also decides when a click reaches it.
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
 * Binding for R.layout.account_bind. Account binding screen: the phone, Facebook and Twitter rows send their clicks to the presenter.
 */
public abstract class AccountBindBinding extends ViewDataBinding {
  @NonNull
  public final com.zalrorel.winkchat.view.iwidget.SelectView facebook;

  @NonNull
  public final android.view.View facebookLine;

  @NonNull
  public final com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout;

  @NonNull
  public final com.zalrorel.winkchat.view.iwidget.SelectView phone;

  @NonNull
  public final com.zalrorel.winkchat.view.iwidget.SelectView twitter;

  @Bindable
  protected Presenter mPresenter;

  protected AccountBindBinding(Object _bindingComponent, View _root, int _localFieldCount, com.zalrorel.winkchat.view.iwidget.SelectView facebook, android.view.View facebookLine, com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout, com.zalrorel.winkchat.view.iwidget.SelectView phone, com.zalrorel.winkchat.view.iwidget.SelectView twitter) {
    super(_bindingComponent, _root, _localFieldCount);
    this.facebook = facebook;
    this.facebookLine = facebookLine;
    this.msgTitleLayout = msgTitleLayout;
    // Registers the title bar as a child binding, so its rebind requests pass through this binding
    // instead of running on their own.
    setContainedBinding(this.msgTitleLayout);
    this.phone = phone;
    this.twitter = twitter;
  }

  public abstract void setPresenter(@Nullable Presenter presenter);

  @Nullable
  public Presenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static AccountBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AccountBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AccountBindBinding>inflateInternal(inflater, R.layout.account_bind, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to a hierarchy itself.
   */
  @NonNull
  public static AccountBindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AccountBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AccountBindBinding>inflateInternal(inflater, R.layout.account_bind, null, false, component);
  }

  /**
   * Wraps a view already inflated from account_bind; the cast assumes the binding found for that
   * layout is of this type.
   */
  public static AccountBindBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AccountBindBinding bind(@NonNull View view, @Nullable Object component) {
    return (AccountBindBinding)bind(component, view, R.layout.account_bind);
  }
}
