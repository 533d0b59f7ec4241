/*
 * Inflates the layout from getLayoutId() through DataBinding and returns the binding root as the
 * fragment view.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BaseDataBindingFragment<DB : ViewDataBinding> : NewBaseFragment() {
    /**
     * Reading this before monCreateView runs throws UninitializedPropertyAccessException.
     */
    protected lateinit var dataBinding: DB

    @CallSuper
    override fun monCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dataBinding =
            DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        // This uses viewLifecycleOwner because the view lifecycle ends at onDestroyView while the
        // fragment itself can live on.
        dataBinding.lifecycleOwner = viewLifecycleOwner
        return dataBinding.root
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
