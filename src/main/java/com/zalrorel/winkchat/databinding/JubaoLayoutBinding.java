/*
 * Declares the binding for the jubao_layout layout, exposing its RecyclerView as matchReport and
 * holding one bindable Presenter for a subclass to store. The inflate and bind overloads all end
 * in ViewDataBinding helpers for R.layout.jubao_layout, and the shorter ones supply
 * DataBindingUtil's default component.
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
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.Presenter;

public abstract class JubaoLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView matchReport;

  /**
   * Set through the subclass's setPresenter; getPresenter returns it as stored, which may be null.
   */
  @Bindable
  protected Presenter mPresenter;

  /**
   * matchReport is stored as given; _localFieldCount goes to ViewDataBinding unchanged.
   */
  protected JubaoLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView matchReport) {
    super(_bindingComponent, _root, _localFieldCount);
    this.matchReport = matchReport;
  }

  public abstract void setPresenter(@Nullable Presenter presenter);

  @Nullable
  public Presenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static JubaoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot as true adds the inflated view to root; root, when given, supplies the layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static JubaoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<JubaoLayoutBinding>inflateInternal(inflater, R.layout.jubao_layout, root, attachToRoot, component);
  }

  @NonNull
  public static JubaoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static JubaoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the view is neither attached nor given parent layout params.
    return ViewDataBinding.<JubaoLayoutBinding>inflateInternal(inflater, R.layout.jubao_layout, null, false, component);
  }

  public static JubaoLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static JubaoLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds for a view inflated from jubao_layout.
    return (JubaoLayoutBinding)bind(component, view, R.layout.jubao_layout);
  }
}
