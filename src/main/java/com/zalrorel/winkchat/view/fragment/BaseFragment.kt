/*
 * Inflates its layout once and returns the same root view on later view creations, so initView
 * runs once per instance while reInitView runs every time. Disposables from network calls are
 * stored and disposed together in monDestroy. The invoke operator lets subclasses write observable
 * { result -> ... } to build an INetDSL, set its success callback and pass it to private_start
 * with this fragment as the INetObserver.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.private_start
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

@Deprecated(message = "该类在一些情况下会有问题")
abstract class BaseFragment : MyBaseFragment(), INetObserver {
    /**
     * The list is created lazily, including again after monDestroy has cleared it, and each
     * disposable gets its own CompositeDisposable.
     */
    override fun add(d: Disposable) {
        if (netList == null) {
            netList = mutableListOf()
        }
        netList!!.add(CompositeDisposable().apply { add(d) })
    }

    private var netList: MutableList<CompositeDisposable>? = null

    protected var rootView: View? = null
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(id: Int): T {
        return rootView!!.findViewById(id) as T
    }
    protected abstract fun getLayoutId(): Int
    @CallSuper
    override fun monCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (rootView != null) {// reuse the view inflated earlier
            reInitView()
            return rootView!!
        }
        rootView = inflater.inflate(getLayoutId(), container, false)
        initView()
        reInitView()
        return rootView!!
    }

    @CallSuper
    @MainThread
    protected open fun reInitView() {
        // isDestroy is reset to false on every view creation, including reuse.
        isDestroy = false
    }

    protected abstract fun initView()

    @CallSuper
    @MainThread
    override fun monDestroy() {
        // Already disposed entries are skipped, and nulling the list lets a later add start a new
        // one.
        if (netList != null) {
            for (d in netList!!) {
                if (!d.isDisposed) d.dispose()
            }
            netList!!.clear()
            netList = null
        }
        super.monDestroy()
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
    }

    operator fun <T> Observable<NetBean<T>>.invoke(success: (T) -> Unit): INetDSL<T> {
        return INetDSL<T>().apply {
            function = this@invoke
            this.success(success)
            private_start(this, this@BaseFragment)
        }
    }
}
