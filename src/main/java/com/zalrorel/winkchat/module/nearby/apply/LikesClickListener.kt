package com.zalrorel.winkchat.module.nearby.apply

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import java.io.Serializable

/**
 * Opens LikesActivity for the current feed on a debounced tap. The "id" extra holds the feed id as
 * a Serializable; it is null when mfeed is null.
 */
class LikesClickListener(
    private val view: View,
    private val time: Int,
    delay: Int,
    private val activity: DynamicDetailActivity
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        val intent = Intent(activity, LikesActivity::class.java)
        intent.putExtra("id", activity.mfeed?.id as Serializable?)
        activity.startActivity(intent)
    }
}
