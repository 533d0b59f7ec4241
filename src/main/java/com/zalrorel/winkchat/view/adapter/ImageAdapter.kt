package com.zalrorel.winkchat.view.adapter

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.loadUrl

/**
 * Binding adapter of the layouts: avatar loads a user's picture from its url, with the default
 * avatar while loading or on failure.
 */
@BindingAdapter("avatar")
fun avatar(view: ImageView, url: String?) {
    view.loadUrl(url, R.mipmap.icon_morentouxaing)
}
