/*
 * Network result handler for the message page's two unread badges. When nullSize reports at least
 * three counts, the first badge shows the sum of the first two counts, and the second badge shows
 * only while the third count is positive.
 */
package com.zalrorel.winkchat.view.fragment

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow

internal class UnreadCountResult(private val observable: INetObserver, observer: INetObserver, private val fragment: MessageFragment2) : NetResult<List<Int>>(observer){
    override fun onSuccess(result: List<Int>) {
        // The cast to List<*> lets each element be read as a Number instead of an Int.
        result as List<*>
        // Shorter lists leave the views unchanged. For example, [2, 3, 0] shows 5 in numViews[0]
        // and hides numViews[1].
        if (nullSize(result) >= 3) {

            fragment.numViews[0].text = ((result[0] as Number).toInt() + (result[1] as Number).toInt()).toString()

            fragment.numViews[0].setShow((result[0] as Number).toInt() > 0 || (result[1] as Number).toInt() > 0)

            fragment.numViews[1].setShow((result[2] as Number).toInt() > 0)

        }
    }
}
