/*
 * Runs the given CopyIdAction on every click, with no repeated-click handling and no null check.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View

class MeCopyIdViewClickListener(
        private val copyIdAction: CopyIdAction
) : View.OnClickListener {

    override fun onClick(v: View?) {
        copyIdAction.invoke()
    }

}
