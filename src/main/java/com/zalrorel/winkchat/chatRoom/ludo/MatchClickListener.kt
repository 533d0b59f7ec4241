/*
 * Opens a fixed web page in HtmlActivity with a fixed title when the match button is clicked. The
 * activity is built from the fragment's host activity, which must be attached.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

class MatchClickListener(
    val v: View, val time: Int, delayTime: Int,
    val fragment: LudoCreateFragment
) : OnPreventRepeatedClickListener(delayTime) {

    override fun onPreventClick(clickView: View?) {
        (clickView ?: v.also { uploadNullPointerException() }).let {

          fragment.startActivity(
                HtmlActivity.Builder("http://assets.example/h5/game/ludo/index.html").setTitle("Ludo活动排行榜").build(fragment.requireActivity())
            )
        }
    }
}
