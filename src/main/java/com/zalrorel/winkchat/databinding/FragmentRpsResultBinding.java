/*
 * Binds fragment_rps_result: it exposes six views of the layout, two AppCompatImageView avatars
 * and four TextViews. It also holds two variables, a click listener and a ResultViewModel, each
 * with an abstract setter for subclasses and a getter that returns the stored field. The static
 * inflate and bind factories hand R.layout.fragment_rps_result to ViewDataBinding, which resolves
 * the concrete subclass. The overloads without a component argument pass DataBindingUtil's default
 * component.
 */
package com.zalrorel.winkchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.ResultViewModel;

public abstract class FragmentRpsResultBinding extends ViewDataBinding {
  @NonNull
  public final TextView goHome;

  @NonNull
  public final TextView hgds;

  @NonNull
  public final AppCompatImageView meAvatar;

  @NonNull
  public final AppCompatImageView otherAvatar;

  @NonNull
  public final TextView ratio;

  @NonNull
  public final TextView zlyj;

  /**
   * Nullable. It is set through setClickListener, and the getter returns whatever was stored last.
   */
  @Bindable
  protected View.OnClickListener mClickListener;

  /**
   * Nullable. It is set through setViewModel, and the getter returns whatever was stored last.
   */
  @Bindable
  protected ResultViewModel mViewModel;

  protected FragmentRpsResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView goHome, TextView hgds, AppCompatImageView meAvatar, AppCompatImageView otherAvatar,
      TextView ratio, TextView zlyj) {
    // The views arrive already mapped, in parameter order, and are stored without change; the
    // fields are final, so they cannot be replaced later.
    super(_bindingComponent, _root, _localFieldCount);
    this.goHome = goHome;
    this.hgds = hgds;
    this.meAvatar = meAvatar;
    this.otherAvatar = otherAvatar;
    this.ratio = ratio;
    this.zlyj = zlyj;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  public abstract void setViewModel(@Nullable ResultViewModel viewModel);

  @Nullable
  public ResultViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentRpsResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRpsResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Root supplies the layout params and, when attachToRoot is true, becomes the parent of the
    // new tree.
    return ViewDataBinding.<FragmentRpsResultBinding>inflateInternal(inflater, R.layout.fragment_rps_result, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRpsResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRpsResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root is detached and gets no layout params from a
    // container.
    return ViewDataBinding.<FragmentRpsResultBinding>inflateInternal(inflater, R.layout.fragment_rps_result, null, false, component);
  }

  public static FragmentRpsResultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRpsResultBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view that was inflated from fragment_rps_result.
    return (FragmentRpsResultBinding)bind(component, view, R.layout.fragment_rps_result);
  }
}
