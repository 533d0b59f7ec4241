/*
 * Declares the views of the received gifts list layout and a presenter variable: the getAll
 * button, the LTRecyclerView rv, svgaIv and the included title bar. It also offers the static ways
 * to get an instance. Each inflate overload without a component forwards to one that passes
 * DataBindingUtil.getDefaultComponent() and inflates R.layout.activity_mygift_list. setPresenter
 * is abstract, so how the presenter is used is up to the subclass.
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
 * Binding for R.layout.activity_mygift_list. Received gifts list: the title bar, the list and the collect-all button.
 */
public abstract class ActivityMygiftListBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button getAll;

  @NonNull
  public final com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout;

  @NonNull
  public final com.lt.ltviewsx.lt_recyclerview.LTRecyclerView rv;

  @NonNull
  public final com.opensource.svgaplayer.SVGAImageView svgaIv;

  @Bindable
  protected Presenter mPresenter;

  protected ActivityMygiftListBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button getAll, com.zalrorel.winkchat.databinding.MsgTitleLayoutBinding msgTitleLayout, com.lt.ltviewsx.lt_recyclerview.LTRecyclerView rv, com.opensource.svgaplayer.SVGAImageView svgaIv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.getAll = getAll;
    this.msgTitleLayout = msgTitleLayout;
    // Links the title bar to this binding, so its rebinds are driven from here.
    setContainedBinding(this.msgTitleLayout);
    this.rv = rv;
    this.svgaIv = svgaIv;
  }

  public abstract void setPresenter(@Nullable Presenter presenter);

  @Nullable
  public Presenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static ActivityMygiftListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMygiftListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMygiftListBinding>inflateInternal(inflater, R.layout.activity_mygift_list, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent and without attaching; the caller adds the root view itself.
   */
  @NonNull
  public static ActivityMygiftListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMygiftListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMygiftListBinding>inflateInternal(inflater, R.layout.activity_mygift_list, null, false, component);
  }

  /**
   * Takes the root view of an activity_mygift_list inflation and casts the binding found for it to
   * this type.
   */
  public static ActivityMygiftListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMygiftListBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityMygiftListBinding)bind(component, view, R.layout.activity_mygift_list);
  }
}
