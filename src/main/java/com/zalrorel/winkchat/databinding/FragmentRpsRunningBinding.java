/*
 * Declares the abstract binding for the running rock-paper-scissors layout. It exposes the
 * layout's twenty-one views as public final fields and two bindable variables: a RunningViewModel
 * and an action click listener. The static inflate and bind methods create or attach a binding for
 * fragment_rps_running through ViewDataBinding, and the overloads without a component pass
 * DataBindingUtil's default component. The setters are abstract, so a concrete subclass decides
 * how a new view model or listener reaches the views; the getters here only return the stored
 * fields.
 */
package com.zalrorel.winkchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.RunningViewModel;
import com.opensource.svgaplayer.SVGAImageView;

public abstract class FragmentRpsRunningBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView action0;

  @NonNull
  public final AppCompatImageView action1;

  @NonNull
  public final AppCompatImageView action2;

  @NonNull
  public final SVGAImageView bottomSvga;

  @NonNull
  public final AppCompatImageView centerVsIcon;

  @NonNull
  public final TextView countTime;

  @NonNull
  public final SVGAImageView countTimeBg;

  @NonNull
  public final SVGAImageView finalResult;

  @NonNull
  public final SVGAImageView meAction;

  @NonNull
  public final View meActionBg;

  @NonNull
  public final View meActionBg1;

  @NonNull
  public final AppCompatImageView meAvatar;

  @NonNull
  public final AppCompatTextView meNickname;

  @NonNull
  public final SVGAImageView otherSideAction;

  @NonNull
  public final View otherSideActionBg;

  @NonNull
  public final AppCompatTextView otherSideNickname;

  @NonNull
  public final AppCompatImageView otherSideUserAvatar;

  @NonNull
  public final AppCompatImageView result0;

  @NonNull
  public final AppCompatImageView result1;

  @NonNull
  public final AppCompatImageView result2;

  @NonNull
  public final SVGAImageView topSvga;

  @Bindable
  protected RunningViewModel mViewModule;

  @Bindable
  protected View.OnClickListener mActionClickListener;

  /**
   * _localFieldCount goes straight to ViewDataBinding and tells it how many observable fields the
   * subclass will track. Each view argument is stored unchanged in its matching field.
   */
  protected FragmentRpsRunningBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView action0, AppCompatImageView action1, AppCompatImageView action2,
      SVGAImageView bottomSvga, AppCompatImageView centerVsIcon, TextView countTime,
      SVGAImageView countTimeBg, SVGAImageView finalResult, SVGAImageView meAction, View meActionBg,
      View meActionBg1, AppCompatImageView meAvatar, AppCompatTextView meNickname,
      SVGAImageView otherSideAction, View otherSideActionBg, AppCompatTextView otherSideNickname,
      AppCompatImageView otherSideUserAvatar, AppCompatImageView result0,
      AppCompatImageView result1, AppCompatImageView result2, SVGAImageView topSvga) {
    super(_bindingComponent, _root, _localFieldCount);
    this.action0 = action0;
    this.action1 = action1;
    this.action2 = action2;
    this.bottomSvga = bottomSvga;
    this.centerVsIcon = centerVsIcon;
    this.countTime = countTime;
    this.countTimeBg = countTimeBg;
    this.finalResult = finalResult;
    this.meAction = meAction;
    this.meActionBg = meActionBg;
    this.meActionBg1 = meActionBg1;
    this.meAvatar = meAvatar;
    this.meNickname = meNickname;
    this.otherSideAction = otherSideAction;
    this.otherSideActionBg = otherSideActionBg;
    this.otherSideNickname = otherSideNickname;
    this.otherSideUserAvatar = otherSideUserAvatar;
    this.result0 = result0;
    this.result1 = result1;
    this.result2 = result2;
    this.topSvga = topSvga;
  }

  /**
   * The concrete binding supplies how a new view model is registered and when the views are
   * refreshed.
   */
  public abstract void setViewModule(@Nullable RunningViewModel viewModule);

  @Nullable
  public RunningViewModel getViewModule() {
    return mViewModule;
  }

  /**
   * Implemented by the subclass, which decides where the listener is attached.
   */
  public abstract void setActionClickListener(@Nullable View.OnClickListener actionClickListener);

  @Nullable
  public View.OnClickListener getActionClickListener() {
    return mActionClickListener;
  }

  @NonNull
  public static FragmentRpsRunningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates fragment_rps_running with the default component; root and attachToRoot have the
    // same roles as in LayoutInflater.inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRpsRunningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both overloads taking a component are deprecated. The component is passed through unchanged
    // to inflateInternal along with the layout id.
    return ViewDataBinding.<FragmentRpsRunningBinding>inflateInternal(inflater, R.layout.fragment_rps_running, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRpsRunningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRpsRunningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the view is created without a parent and nothing is
    // attached.
    return ViewDataBinding.<FragmentRpsRunningBinding>inflateInternal(inflater, R.layout.fragment_rps_running, null, false, component);
  }

  public static FragmentRpsRunningBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRpsRunningBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from fragment_rps_running; the cast assumes the view came from
    // that layout.
    return (FragmentRpsRunningBinding)bind(component, view, R.layout.fragment_rps_running);
  }
}
