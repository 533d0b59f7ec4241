/*
 * Base dialog fragment that sets up the dialog theme, layout and window, then hands off to
 * subclasses. onCreate applies a no-title style from getDialogStyle, and onCreateView inflates
 * getLayoutId. onViewCreated sets the window animation and layout params, creates mainScope,
 * stores rootView, calls initView and marks the fragment alive. Disposables registered through add
 * are cleared, and the scope cancelled, in onDestroyView. show copes with a saved FragmentManager
 * state, and dismiss always allows state loss.
 */
package com.zalrorel.winkchat.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.view.fragment.BaseActive
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.reflect.Field
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

abstract class BaseDialogFragment : DialogFragment(), INetObserver, BaseActive {


    var dismissListener: (BaseDialogFragment) -> Unit = {}
    /**
     * Assigned in onViewCreated just before initView, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var rootView: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, getDialogStyle())
    }

    /**
     * True only from the end of onViewCreated until onDestroyView or onDestroy, so isAlive is
     * still false while initView runs.
     */
    private var alive = false
    /**
     * The same resource serves as the dialog theme in onCreate and as the window animation in
     * onViewCreated, so an override changes both.
     */
    protected open fun getDialogStyle(): Int {
        return R.style.FragmentDialog
    }

    abstract fun getLayoutId(): Int
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skipped when there is no dialog or window; otherwise subclasses edit params in
        // setLayoutParams before they are written back.
        dialog?.window?.let {
            val params = it.attributes
            params.windowAnimations = getDialogStyle()
            setLayoutParams(params)
            it.attributes = params
        }
        // A new scope is made for each view lifetime because onDestroyView cancels the previous
        // one.
        mainScope = createMainScope()
        rootView = view
        initView(view)
        alive = true
    }

    abstract fun initView(rootView: View)
    protected open fun setLayoutParams(params: WindowManager.LayoutParams) {}

    private var netList: CompositeDisposable? = null

    /**
     * Created lazily, so an add after onDestroyView has nulled the composite starts a fresh one.
     */
    override fun add(d: Disposable) {
        if (netList == null) {
            netList = CompositeDisposable()
        }
        netList!!.add(d)
    }

    override fun onDestroyView() {
        // Cancelling and disposing before super keeps pending work from reaching a view that is
        // being torn down.
        mainScope.cancel()
        alive = false
        netList?.clear()
        netList = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        alive = false
        super.onDestroy()
    }

    fun isAlive(): Boolean {
        return alive
    }

    override lateinit var mainScope: CoroutineScope

    fun show(manager: FragmentManager): BaseDialogFragment {
        // Adds the dialog through a state-loss-tolerant transaction, marking it shown via reflection
        val fallback = {
            try {
                // DialogFragment.show sets these two private flags before it commits; setting them
                // here lets a later dismiss go ahead instead of returning early.
                val mDismissedField: Field? = DialogFragment::class.java.getDeclaredField("mDismissed")
                mDismissedField?.isAccessible = true
                mDismissedField?.set(this, false)

                val mShownByMeField: Field? = DialogFragment::class.java.getDeclaredField("mShownByMe")
                mShownByMeField?.isAccessible = true
                mShownByMeField?.set(this, true)

                val ft = manager.beginTransaction()
                ft.add(this, javaClass.simpleName)
                ft.commitAllowingStateLoss()
            } catch (e: Throwable) {
                CrashReport.postCatchedException(e)
            }
        }
        // After state is saved, the plain commit inside DialogFragment.show would throw, so the
        // fallback runs directly.
        if (manager.isStateSaved) {
            fallback()
        } else {
            try {
                show(manager, javaClass.simpleName)
            } catch (e: Throwable) {
                // Only IllegalStateException gets the fallback retry; any other error is reported
                // and the dialog stays hidden.
                if (e is IllegalStateException) fallback() else CrashReport.postCatchedException(e)
            }
        }

        return this
    }


    /**
     * Every dismiss goes through dismissAllowingStateLoss, so closing after onSaveInstanceState
     * does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }


}
