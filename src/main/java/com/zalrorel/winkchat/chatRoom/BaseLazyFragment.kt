/*
 * Defers a fragment's data loading until its view exists and it is visible, then calls
 * lazyInitData once for each created view. Visibility arrives through setUserVisibleHint or
 * onHiddenChanged, and view readiness through monCreateView and onDestroyView.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.zalrorel.winkchat.view.fragment.BaseFragment

abstract class BaseLazyFragment : BaseFragment() {

    /**
     * 是否对用户可见
     */
    private var isvisible: Boolean = false

    /**
     * 标志位，View已经初始化完成
     */
    private var isPrepared: Boolean = false

    protected var mContext: Context? = null

    protected var mActivity: Activity? = null

    protected var mFragment: Fragment? = null

    private var isFirstLoad = true // 第一次加载


    override fun monAttach(context: Context) {
        super.monAttach(context)
        this.mActivity = activity
        this.mContext = context
    }

    override fun monCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.monCreateView(inflater, container, savedInstanceState)
        // Resetting isFirstLoad lets a recreated view load again. If the visible hint arrived
        // before the view existed, this call performs the deferred load; otherwise the load waits
        // for onVisible.
        isFirstLoad = true
        mFragment = this
        isPrepared = true
        lazyLoad()
        return view
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            isvisible = true
            onVisible()
        } else {
            isvisible = false
            onInvisible()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            isvisible = true
            onVisible()
        } else {
            isvisible = false
            onInvisible()
        }
    }


    /**
     * Subclasses that override this must call super to keep the lazy load.
     */
    protected open fun onVisible() {
        lazyLoad()
    }

    /**
     * All three flags must hold. Clearing isFirstLoad first means later visibility changes do not
     * reload until the view is recreated.
     */
    private fun lazyLoad() {
        if (isPrepared && isvisible && isFirstLoad) {
            isFirstLoad = false
            lazyInitData()
        }
    }

    protected open fun onInvisible() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Once the view is gone, visibility changes start no load until monCreateView runs again.
        isPrepared = false
    }

    /**
     * 初始化数据.
     */
    protected open fun lazyInitData() {


    }
}
