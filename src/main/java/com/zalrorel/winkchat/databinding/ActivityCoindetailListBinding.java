/*
 * Declares the views of the coin detail list layout and its presenter variable: the date row
 * llDate with its tvDate label, the LTRecyclerView rv and the included title bar. It also offers
 * the static ways to get an instance. Each inflate overload without a component forwards to one
 * that passes DataBindingUtil.getDefaultComponent() and inflates
 * R.layout.activity_coindetail_list. bind attaches to a view that already holds that layout.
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
 * Binding for R.layout.activity_coindetail_list. Coin detail list: the month picker row sends its click to the presenter.
 */
public abstract class ActivityCoindetailListBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout llDate;

  @NonNull
  public final com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout;

  @NonNull
  public final com.lt.ltviewsx.lt_recyclerview.LTRecyclerView rv;

  @NonNull
  public final android.widget.TextView tvDate;

  @Bindable
  protected Presenter mPresenter;

  protected ActivityCoindetailListBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout llDate, com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout, com.lt.ltviewsx.lt_recyclerview.LTRecyclerView rv, android.widget.TextView tvDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llDate = llDate;
    this.msgTitleLayout = msgTitleLayout;
    // Makes the title bar a child of this binding, so its rebinds run when this binding executes.
    setContainedBinding(this.msgTitleLayout);
    this.rv = rv;
    this.tvDate = tvDate;
  }

  public abstract void setPresenter(@Nullable Presenter presenter);

  @Nullable
  public Presenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static ActivityCoindetailListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCoindetailListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCoindetailListBinding>inflateInternal(inflater, R.layout.activity_coindetail_list, root, attachToRoot, component);
  }

  /**
   * Inflates with a null parent and attachToRoot false; the caller adds the root view itself.
   */
  @NonNull
  public static ActivityCoindetailListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCoindetailListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCoindetailListBinding>inflateInternal(inflater, R.layout.activity_coindetail_list, null, false, component);
  }

  /**
   * Expects the root view of an activity_coindetail_list inflation; the result is cast to this
   * type.
   */
  public static ActivityCoindetailListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCoindetailListBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityCoindetailListBinding)bind(component, view, R.layout.activity_coindetail_list);
  }
}
