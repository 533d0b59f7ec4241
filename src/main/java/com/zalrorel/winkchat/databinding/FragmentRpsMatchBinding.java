/*
 * Binds fragment_rps_match: it exposes the temp0 TextView and a MatchViewModel variable that
 * subclasses store through setViewModel. The static inflate and bind factories hand
 * R.layout.fragment_rps_match to ViewDataBinding, which resolves the concrete subclass. The
 * overloads without a component argument use DataBindingUtil's default component.
 */
package com.zalrorel.winkchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.MatchViewModel;

public abstract class FragmentRpsMatchBinding extends ViewDataBinding {
  /**
   * Found by id and left untouched by FragmentRpsMatchBindingImpl. The text that follows the view
   * model goes to a different view, mboundView1, in that subclass.
   */
  @NonNull
  public final TextView temp0;

  /**
   * Nullable. With a null value, FragmentRpsMatchBindingImpl sets its bound text to null.
   */
  @Bindable
  protected MatchViewModel mViewModel;

  protected FragmentRpsMatchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView temp0) {
    super(_bindingComponent, _root, _localFieldCount);
    this.temp0 = temp0;
  }

  public abstract void setViewModel(@Nullable MatchViewModel viewModel);

  @Nullable
  public MatchViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentRpsMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRpsMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Root supplies the layout params and, when attachToRoot is true, becomes the parent of the
    // new tree.
    return ViewDataBinding.<FragmentRpsMatchBinding>inflateInternal(inflater, R.layout.fragment_rps_match, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRpsMatchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRpsMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root is detached.
    return ViewDataBinding.<FragmentRpsMatchBinding>inflateInternal(inflater, R.layout.fragment_rps_match, null, false, component);
  }

  public static FragmentRpsMatchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRpsMatchBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view that was inflated from fragment_rps_match.
    return (FragmentRpsMatchBinding)bind(component, view, R.layout.fragment_rps_match);
  }
}
