/*
 * Shows a feed for one city: the launching intent supplies a code and a name, the name becomes the
 * screen title, and the code is passed to a FeedListFragment as its "code" argument. The fragment
 * is then placed into the activity's container view.
 */
package com.zalrorel.winkchat.view.dynamic.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.FeedListFragment

class CityFeedActivity : BaseActivity() {

    var code = ""
    var name = ""

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // The !! makes the activity throw during creation if the launching intent lacks the "code"
        // or "name" extra.
        code = intent.getStringExtra("code")!!
        name = intent.getStringExtra("name")!!
        val fragment = FeedListFragment()
        val bundle = Bundle()
        bundle.putString("code",code)
        fragment.arguments = bundle
        findViewById<TextView>(R.id.tvTitle).text = name
        // Using replace rather than add removes any fragment already in the container first, such
        // as one restored after the activity is recreated.
        supportFragmentManager.beginTransaction().replace(com.cuechat.voice.group.R.id.fl, fragment).commit()
    }

    override fun getLayoutId(): Int = R.layout.activity_city_feed
}
