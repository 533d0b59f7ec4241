package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.view_user_talking. The layout has no variables and no views looked up by id; the binding
 * holds the root alone.
 */
public abstract class ViewUserTalkingBinding extends ViewDataBinding {
  protected ViewUserTalkingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
