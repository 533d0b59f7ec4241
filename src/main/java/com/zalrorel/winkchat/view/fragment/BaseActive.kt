/*
 * Gives an implementer a coroutine scope and a helper that runs suspend click handlers in it.
 * createMainScope builds that scope with a SupervisorJob on Dispatchers.Main.immediate, names it
 * after the runtime class and tags it with the implementer. clickSuspend launches every accepted
 * click into mainScope, so mainScope must be assigned before the first click.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.utils.CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

interface BaseActive {

    /**
     * clickSuspend reads this at each click rather than at registration, so reassigning it
     * redirects later clicks.
     */
    var mainScope: CoroutineScope

    // Context element that carries the BaseActive owning the scope
    class CoroutineElementWithBaseActive(val baseActive: BaseActive) : CoroutineContext.Element {
        /**
         * Returning the companion Key lets coroutine code fetch the owner with
         * coroutineContext[CoroutineElementWithBaseActive].
         */
        override val key: CoroutineContext.Key<*>
            get() = CoroutineElementWithBaseActive

        companion object Key : CoroutineContext.Key<CoroutineElementWithBaseActive>
    }


    /**
     * time goes to the OnPreventRepeatedClickListener constructor, and coroutineContext is merged
     * into each launch, so a caller can override the dispatcher or name per click.
     */
    fun View.clickSuspend(
        time: Int = 500,
        coroutineContext: CoroutineContext = EmptyCoroutineContext,
        onClick: suspend CoroutineScope.(View) -> Unit
    ): OnPreventRepeatedClickListener {
        val listener = object : OnPreventRepeatedClickListener(time) {
            override fun onPreventClick(v: View?) {
                // On a null view, after uploadNullPointerException is called, the handler gets the
                // receiver view instead.
                val view = v ?: run {
                    uploadNullPointerException()
                    this@clickSuspend
                }
                mainScope.launch(coroutineContext) {
                    onClick(view)
                }
            }
        }
        setOnClickListener(listener)
        return listener
    }

    /**
     * With the SupervisorJob, one failing click coroutine does not cancel its siblings or the
     * scope.
     */
    fun createMainScope(): CoroutineScope =
        CoroutineScope(
            SupervisorJob()
                .plus(Dispatchers.Main.immediate)
                .plus(CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow)
                .plus(CoroutineName(this::class.java.simpleName))
                .plus(CoroutineElementWithBaseActive(this))
        )

}
