package com.zalrorel.winkchat.chatRoom

import android.os.Bundle
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.BaseActivity

/**
 * The rooms of one label (extra "labelId") or of one country (extra "countryId"), under the
 * "title" the caller passes.
 */
class LoadLiveRoomsByTypeActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_load_live_rooms_by_type

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title") ?: ""
        // A recreated activity keeps the fragment the fragment manager restored.
        if (savedInstanceState == null) {
            val countryCode = intent.getStringExtra("countryId")
            // RoomListByTypeFragment searches by label for type 1 and by country code otherwise.
            val fragment = if (countryCode == null) {
                RoomListByTypeFragment.getInstance(1, labelId = intent.getIntExtra("labelId", 0))
            } else {
                RoomListByTypeFragment.getInstance(2, countryCode)
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss()
        }
    }
}
