/*
 * Callback for a block request: if the fragment is still alive it shows the block-success toast,
 * then presses back on its activity after 1500 ms.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool

class BlockResultHandler(private val step: BlockAccountStep) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (step.flow.fragment.isAlive()) {
            //block success
            step.flow.fragment.showCustomToast(step.flow.fragment.getString(R.string.Privacy_BlockSuccess))
            HandlerPool.postDelayed(1500) {
                step.flow.fragment.activity?.onBackPressed()
            }
        }
    }
}
