/*
 * Abstract fragment built on the monXxx hooks: it inflates getLayoutId, stores the view as
 * rootView, then calls initView and initData after the activity is created. Network disposables
 * passed to add are collected and disposed when the view is destroyed. It also keeps an alive flag
 * for isAlive and offers toast, finish and view lookup helpers that go through rootView or the
 * host activity.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.toast.IToast
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class NewBaseFragment : MyBaseFragment(), INetObserver {
    /**
     * 是否打印生命周期方法日志的控制变量
     */
    private val showLifecycleMethodLog = true
    val TAG by lazy {javaClass.simpleName }
    private lateinit var rootView: View
    private var alive = false
    /**
     * 网络请求
     */
    private var netList: CompositeDisposable? = null
    /**
     * 添加请求
     */
    final override fun add(d: Disposable) {
        // apply runs on the fragment only while netList is null, so the first add after clearNet
        // creates a new container.
        netList ?: apply { netList = CompositeDisposable() }
        netList?.add(d)
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        if (showLifecycleMethodLog) {"$TAG@${hashCode()} onCreated".e("Fragment")}
    }
    override fun monCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }
    override fun monViewCreated(view: View, savedInstanceState: Bundle?) {
        super.monViewCreated(view, savedInstanceState)
        if (showLifecycleMethodLog) { "$TAG@${hashCode()} monViewCreated".e("Fragment") }
        rootView=view
        alive = true
    }

    override fun monActivityCreated(savedInstanceState: Bundle?) {
        super.monActivityCreated(savedInstanceState)
        if (showLifecycleMethodLog) {"$TAG@${hashCode()} monActivityCreated".e("Fragment")}
        // Uses the rootView stored in monViewCreated, which runs before this callback.
        initView(rootView)
        initData()
    }

    override fun monResume() {
        super.monResume()
        if (showLifecycleMethodLog) {"$TAG@${hashCode()} onResumed".e("Fragment")}
    }

    override fun monPause() {
        super.monPause()
        if (showLifecycleMethodLog) {"$TAG@${hashCode()} onPaused".e("Fragment")}
    }

    override fun monDestroyView() {
        // Marks the view dead and disposes pending requests before the base hook runs.
        alive = false
        clearNet()
        super.monDestroyView()
        if (showLifecycleMethodLog) {"$TAG@${hashCode()} onDestroyViewed".e("Fragment")}
    }

    open fun initView(rootView: View) {}
    open fun initData() {}

    /**
     * 清理网络请求
     */
    private fun clearNet() {
        // clear disposes every held request. Nulling the field lets a later add start over.
        netList?.clear()
        netList = null
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * 关闭当前Activity
     */
    fun finishActivity(delay : Long = 0){
        // A delay of 0 finishes at once. With a delay of 500, the finish is posted to rootView and
        // runs about 500 ms later; it does nothing if there is no activity by then.
        if (delay==0L)activity?.finish()
        else rootView.postDelayed({
            activity?.finish()
        },delay)
    }

    /**
     * 如果当前View存活
     */
    fun isAlive() = alive && isAdded

    open fun onMyBackPressed(activity: BaseActivity): Boolean {
        return false
    }

    fun showCustomToast(str: String,imaRes: Int = 0) {
        (activity as? BaseActivity)?.showCustomToast(str,imaRes)
    }
    fun showToast(str: String,center:Boolean = true) {
        // Passing false calls IToast.show with only the context and text.
        if (center){
            IToast.showCenter(context,str, Toast.LENGTH_LONG)
        }else{
            IToast.show(context,str)
        }

    }

    /**
     * Searches only rootView, so it needs the view to exist. T is taken from the caller's expected
     * type.
     */
    fun <T : View> findViewById(id: Int): T {
        return rootView.findViewById(id)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
