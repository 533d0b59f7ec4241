package com.zalrorel.winkchat.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.view_rv_item. The layout has no variables and no views looked up by id; the binding
 * holds the root alone.
 */
public abstract class ViewRvItemBinding extends ViewDataBinding {
  protected ViewRvItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
