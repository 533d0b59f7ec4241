package com.zalrorel.winkchat.view.user

import android.os.Bundle
import androidx.core.view.ViewCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.a_head_preview.*

/**
 * Shows a user's photo ("url") full screen. The picture carries the shared-element name
 * "avatarTransition" that HeadPreviewClickListener pairs the avatar with; a tap closes it.
 */
class HeadPreviewActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.a_head_preview

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        ViewCompat.setTransitionName(ivHead, "avatarTransition")
        ivHead.loadUrlNew(intent.getStringExtra("url") ?: "")
        ivHead.setOnClickListener { supportFinishAfterTransition() }
    }
}
