/*
 * Binds activity_vod_main: it holds the layout's single LTRecyclerView and a Presenter variable
 * that subclasses store through setPresenter. The static inflate and bind factories pass
 * R.layout.activity_vod_main to ViewDataBinding, which resolves the concrete subclass. The
 * overloads without a component argument use DataBindingUtil's default component.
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
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;

public abstract class ActivityVodMainBinding extends ViewDataBinding {
  /**
   * Found in the layout by its id. ActivityVodMainBindingImpl sets nothing on it, so callers
   * configure its adapter and layout manager themselves.
   */
  @NonNull
  public final LTRecyclerView vodMainRecycler;

  /**
   * Nullable. ActivityVodMainBindingImpl only stores it and binds no view to it.
   */
  @Bindable
  protected Presenter mPresenter;

  protected ActivityVodMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LTRecyclerView vodMainRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.vodMainRecycler = vodMainRecycler;
  }

  public abstract void setPresenter(@Nullable Presenter Presenter);

  @Nullable
  public Presenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static ActivityVodMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVodMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The overloads taking a component are deprecated; the forms without one pass the default
    // component instead.
    return ViewDataBinding.<ActivityVodMainBinding>inflateInternal(inflater, R.layout.activity_vod_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVodMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVodMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root is detached and gets no layout params from a
    // container.
    return ViewDataBinding.<ActivityVodMainBinding>inflateInternal(inflater, R.layout.activity_vod_main, null, false, component);
  }

  public static ActivityVodMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVodMainBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view that was inflated from activity_vod_main.
    return (ActivityVodMainBinding)bind(component, view, R.layout.activity_vod_main);
  }
}
