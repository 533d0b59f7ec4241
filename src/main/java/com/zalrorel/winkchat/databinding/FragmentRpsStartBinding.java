/*
 * Declares the binding for the start layout of the game. A generated subclass passes in seven text
 * views, and subclasses supply setViewModule for a bindable RPSHistoryViewModel. The static
 * inflate and bind factories all resolve to R.layout.fragment_rps_start, and the overloads without
 * a component argument use DataBindingUtil's default component.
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
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.RPSHistoryViewModel;

public abstract class FragmentRpsStartBinding extends ViewDataBinding {

  @NonNull
  public final TextView addGameAlert;

  @NonNull
  public final TextView consecutiveWins;

  @NonNull
  public final TextView gameCount;

  @NonNull
  public final TextView startMatch;

  @NonNull
  public final TextView temp0;

  @NonNull
  public final TextView wineCount;

  @NonNull
  public final TextView wineRatio;

  @Bindable
  protected RPSHistoryViewModel mViewModule;

  /**
   * Stores the views passed in by the implementing subclass and hands _localFieldCount to
   * ViewDataBinding unchanged.
   */
  protected FragmentRpsStartBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView addGameAlert, TextView consecutiveWins, TextView gameCount, TextView startMatch,
      TextView temp0, TextView wineCount, TextView wineRatio) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addGameAlert = addGameAlert;
    this.consecutiveWins = consecutiveWins;
    this.gameCount = gameCount;
    this.startMatch = startMatch;
    this.temp0 = temp0;
    this.wineCount = wineCount;
    this.wineRatio = wineRatio;
  }

  /**
   * getViewModule returns mViewModule, which stays null until an implementation stores a value
   * there.
   */
  public abstract void setViewModule(@Nullable RPSHistoryViewModel viewModule);

  @Nullable
  public RPSHistoryViewModel getViewModule() {
    return mViewModule;
  }

  @NonNull
  public static FragmentRpsStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRpsStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (FragmentRpsStartBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_rps_start, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRpsStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes null as the parent and false for attachToRoot, so the view is created without being
   * attached to a parent.
   */
  @NonNull
  @Deprecated
  public static FragmentRpsStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (FragmentRpsStartBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_rps_start, null, false, component);
  }

  /**
   * Expects a view inflated from fragment_rps_start, and the returned binding is cast to this
   * type.
   */
  public static FragmentRpsStartBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRpsStartBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentRpsStartBinding)bind(component, view, R.layout.fragment_rps_start);
  }
}
