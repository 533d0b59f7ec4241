/*
 * Binds the activity_setting layout: it keeps final references to the clickable rows, the logout
 * row, the testNet view and the nested title-layout binding, plus a Presenter variable that
 * subclasses store through setPresenter. The static inflate and bind factories all pass
 * R.layout.activity_setting to ViewDataBinding, which resolves the concrete subclass for that
 * layout. The overloads without a component argument fill in DataBindingUtil's default component.
 * Callers either inflate a fresh view tree or bind to one already inflated from this layout.
 */
package com.zalrorel.winkchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.Presenter;
import com.zalrorel.winkchat.view.iwidget.SelectView;

public abstract class ActivitySettingBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout logout;

  /**
   * This is a binding for the included title layout, not a plain view, so it has its own variables
   * and its own rebind cycle.
   */
  @NonNull
  public final MsgTitleLayoutBinding msgTitleLayout;

  @NonNull
  public final SelectView sv1;

  @NonNull
  public final SelectView sv2;

  @NonNull
  public final SelectView sv3;

  @NonNull
  public final SelectView sv4;

  @NonNull
  public final SelectView svSettingLanguage;

  @NonNull
  public final SelectView svTeenagerSafe;

  @NonNull
  public final View testNet;

  @NonNull
  public final SelectView vHostCenter;

  @NonNull
  public final SelectView vUpdate;

  /**
   * Nullable. In ActivitySettingBindingImpl the click callbacks read it when each click happens,
   * and while it is null the clicks do nothing.
   */
  @Bindable
  protected Presenter mPresenter;

  protected ActivitySettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout logout, MsgTitleLayoutBinding msgTitleLayout, SelectView sv1, SelectView sv2,
      SelectView sv3, SelectView sv4, SelectView svSettingLanguage, SelectView svTeenagerSafe,
      View testNet, SelectView vHostCenter, SelectView vUpdate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.logout = logout;
    this.msgTitleLayout = msgTitleLayout;
    // Marks this binding as the container of the title binding, so the nested binding defers its
    // rebind requests to this parent.
    setContainedBinding(this.msgTitleLayout);
    this.sv1 = sv1;
    this.sv2 = sv2;
    this.sv3 = sv3;
    this.sv4 = sv4;
    this.svSettingLanguage = svSettingLanguage;
    this.svTeenagerSafe = svTeenagerSafe;
    this.testNet = testNet;
    this.vHostCenter = vHostCenter;
    this.vUpdate = vUpdate;
  }

  public abstract void setPresenter(@Nullable Presenter Presenter);

  @Nullable
  public Presenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Root supplies the layout params and, when attachToRoot is true, becomes the parent the new
    // tree is added to.
    return ViewDataBinding.<ActivitySettingBinding>inflateInternal(inflater, R.layout.activity_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root is detached and gets no layout params from a
    // container.
    return ViewDataBinding.<ActivitySettingBinding>inflateInternal(inflater, R.layout.activity_setting, null, false, component);
  }

  public static ActivitySettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view that was inflated from activity_setting.
    return (ActivitySettingBinding)bind(component, view, R.layout.activity_setting);
  }
}
