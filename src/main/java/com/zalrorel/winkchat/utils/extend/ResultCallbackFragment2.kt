/*
 * A headless fragment starts an Intent for a result and passes that result to a callback, together
 * with the current instance of whichever activity or fragment asked for it. setCallbackAndIntent
 * must run before the fragment is added. It checks that the intent resolves, records the caller's
 * class and stores the callback both on the instance and in a companion map keyed by that class.
 * onCreate launches the pending intent and clears it. onActivityResult finds the live caller
 * through AppManager, removes this fragment from the caller's fragment manager and then invokes
 * the callback.
 */
package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.view.BaseActivity

class ResultCallbackFragment2<T : Any> : Fragment() {
    companion object {
        /**
         * Shared by all instances and keyed by caller class, so a second pending request from the
         * same class overwrites the first. It lets a recreated fragment, which has only the class
         * from saved state, get its callback back.
         */
        private val map = HashMap<Class<out Any>, (Any?, Intent?) -> Unit>()
    }

    /**
     * Class of the caller object passed as t; it is both the map key and the type looked up to
     * find the receiver.
     */
    var clazz: Class<*>? = null
    /**
     * Set only when the caller is a Fragment: the class of its hosting BaseActivity, through which
     * that fragment is then found.
     */
    var mActivityClazz: Class<out BaseActivity>? = null

    // cleared once the fragment has been restored, paused or saved; onResume then drops the pending map entry
    var isFirst = true
    var callback: ((T, Intent?) -> Unit)? = null

    var intent: Intent? = null
    /**
     * When false, the callback also runs for non-OK result codes.
     */
    var result_ok: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        // A null clazz means the instance was restored rather than set up by setCallbackAndIntent,
        // so the classes come from the saved bundle.
        if (clazz == null) {
            clazz = savedInstanceState?.getSerializable("clazz") as? Class<*>
            @Suppress("UNCHECKED_CAST")
            mActivityClazz =
                    savedInstanceState?.getSerializable("mActivityClazz") as? Class<out BaseActivity>
            isFirst = false
        }
        if (callback == null)
            // A restored instance takes its callback out of the shared map.
            callback = map.remove(clazz)
        (activity?.takeIf { !it.isFinishing } ?: run {
            intent = null
            return
        })
        intent?.apply {
            try {
                startActivityForResult(this, ContextConstant.START_ACTIVITY_FOR_RESULT_REQUEST_CODE)
            } catch (e: Exception) {
                upload(e)
            }
        }
        // Cleared so the same intent is never started twice.
        intent = null
    }

    override fun onResume() {
        super.onResume()
        if (!isFirst) map.remove(clazz)
    }

    override fun onPause() {
        super.onPause()
        isFirst = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("clazz", clazz)
        outState.putSerializable("mActivityClazz", mActivityClazz)
        isFirst = false
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        e("移除Fragmenting map.size=" + map.size)
        // Prefers the map entry, removing it, and falls back to the instance's own callback.
        val function: ((T, Intent?) -> Unit)? = map.remove(clazz) ?: callback
        clazz?.let {
            // the receiver is the activity of type clazz, or the fragment clazz inside mActivityClazz
            @Suppress("UNCHECKED_CAST")
            val activityClazz = mActivityClazz ?: it as Class<BaseActivity>
            @Suppress("UNCHECKED_CAST")
            val activity = (if (mActivityClazz == null)
                AppManager.getAppManager()
                        .getActivity(activityClazz)
            else
                (AppManager.getAppManager()
                        .getActivity(activityClazz) as BaseActivity?)
                        ?.getFragment(clazz as Class<out Fragment>)) as? T ?: return
            // The fragment is removed through the receiver's own manager. An activity uses
            // supportFragmentManager, a fragment uses childFragmentManager, and any other type
            // throws.
            when (activity) {
                is FragmentActivity -> activity.supportFragmentManager
                is Fragment -> activity.childFragmentManager
                else -> throw IllegalStateException("请检查jumpForResult()中的泛型T是否有问题")
            }.beginTransaction()
                    .remove(this@ResultCallbackFragment2)
                    .commitAllowingStateLoss()
            e("移除Fragment完成 map.size=" + map.size)
            // Example: with result_ok true, only RESULT_OK invokes the callback. With result_ok
            // false, RESULT_CANCELED does too. A different request code never does.
            if (resultCode == Activity.RESULT_OK && requestCode == ContextConstant.START_ACTIVITY_FOR_RESULT_REQUEST_CODE) {
                function?.invoke(activity, data)
            } else if (!result_ok && requestCode == ContextConstant.START_ACTIVITY_FOR_RESULT_REQUEST_CODE)
                function?.invoke(activity, data)
            Unit
        }
    }

    /**
     * Returns null and stores nothing when no activity can handle the intent; otherwise returns
     * this, ready to be added.
     */
    fun setCallbackAndIntent(
        t: T, callback: (T, Intent?) -> Unit,
        intent: Intent,
        result_ok: Boolean
    ): ResultCallbackFragment2<T>? {
        if (intent.resolveActivity(SampleApplicationLike.getApp().packageManager) == null) {
            R.string.ResultCallbackFragment_activity_not_find.showToast()
            e("请求的intent找不到:$intent")
            return null
        }
        if (t is Fragment)
            // If the host activity is missing or is not a BaseActivity, mActivityClazz stays null.
            mActivityClazz = try {
                (t.activity as BaseActivity).javaClass
            } catch (e: Exception) {
                null
            }
        @Suppress("UNCHECKED_CAST")
        map[t.javaClass] = callback as (Any?, Intent?) -> Unit
        this.callback = callback
        clazz = t.javaClass
        this.intent = intent
        this.result_ok = result_ok
        return this
    }
}
