package com.zalrorel.winkchat.utils.extend

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads the picture (url, file, resource id, ...) into this view with Glide.
 */
fun ImageView.glide(model: Any?) {
    Glide.with(this).load(model).into(this)
}
