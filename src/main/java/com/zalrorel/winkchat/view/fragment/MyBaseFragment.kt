/*
 * Base fragment that wraps each lifecycle callback in a try/catch, calling super first and then an
 * open monXxx hook, so subclasses override the hooks rather than the callbacks. Any Throwable is
 * passed to upload() instead of propagating. It keeps a coroutine mainScope that is created in
 * onCreate, recreated in onCreateView if an earlier view teardown cancelled it, and cancelled in
 * onDestroyView. onResume and onPause pair TCAgent page start and end calls under the class's
 * simple name.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.upload
import com.tendcloud.tenddata.TCAgent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

open class MyBaseFragment : Fragment(), BaseActive {
    @JvmField
    var isDestroy = true
    override lateinit var mainScope: CoroutineScope
    override fun createMainScope(): CoroutineScope = super.createMainScope()

    /**
     * Simple name of the concrete subclass, so the start and end calls for a page use the same
     * name.
     */
    private val thisName = javaClass.simpleName

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // Assigned before super and the hook, so monCreate can already launch work in the
            // scope.
            mainScope = createMainScope()
            super.onCreate(savedInstanceState)
            monCreate(savedInstanceState)
        } catch (e: Throwable) {
            // Every callback below follows this pattern: if super throws, the hook is skipped and
            // the error is only uploaded.
            e.upload()
        }
    }

    open fun monCreate(savedInstanceState: Bundle?) {}
    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        try {
            // onDestroyView cancels the scope, but a back-stacked fragment can get a new view
            // without another onCreate, so a fresh scope is made here.
            if (!mainScope.isActive) {
                mainScope = createMainScope()
            }
            // A null from monCreateView falls back to Fragment's own onCreateView. If anything
            // throws, null is returned and no view is created.
            return monCreateView(inflater, container, savedInstanceState)
                ?: super.onCreateView(inflater, container, savedInstanceState)
        } catch (e: Throwable) {
            e.upload()
        }
        return null
    }

    open fun monCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return null
    }

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)
            // Cleared before the hook, so monViewCreated already sees the fragment as not
            // destroyed.
            isDestroy = false
            monViewCreated(view, savedInstanceState)
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monViewCreated(view: View, savedInstanceState: Bundle?) {}

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onResume() {
        try {
            super.onResume()
            TCAgent.onPageStart(context, thisName)
            monResume()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monResume() {}

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onPause() {
        try {
            super.onPause()
            TCAgent.onPageEnd(context, thisName)
            monPause()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monPause() {}

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onAttach(context: Context) {
        try {
            super.onAttach(context)
            monAttach(context)
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monAttach(context: Context) {}

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        try {
            super.onActivityCreated(savedInstanceState)
            monActivityCreated(savedInstanceState)
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monActivityCreated(savedInstanceState: Bundle?) {}

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onStart() {
        try {
            super.onStart()
            monStart()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monStart() {}

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onSaveInstanceState(outState: Bundle) {
        try {
            super.onSaveInstanceState(outState)
            monSaveInstanceState(outState)
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monSaveInstanceState(outState: Bundle) {}

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onStop() {
        try {
            super.onStop()
            monStop()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monStop() {}

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onDestroyView() {
        try {
            // The flag and the scope cancellation come before super and monDestroyView, so the
            // hook runs with mainScope already cancelled.
            isDestroy = true
            mainScope.cancel()
            super.onDestroyView()
            monDestroyView()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monDestroyView() {}

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onDestroy() {
        try {
            super.onDestroy()
            monDestroy()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monDestroy() {}

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onDetach() {
        try {
            super.onDetach()
            monDetach()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monDetach() {}
}
