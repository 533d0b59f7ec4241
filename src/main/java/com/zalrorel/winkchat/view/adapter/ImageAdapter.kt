/*
 * Data binding attributes for ImageView backed by Glide. "gif" loads a drawable resource,
 * center-cropped if asked. "avatar" loads a URL as a circle, with the same placeholder on load and
 * on error.
 */
package com.zalrorel.winkchat.view.adapter

import android.widget.ImageView

import androidx.databinding.BindingAdapter

import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R

/**
 * requireAll is false, so centerCrop may be absent; it then arrives as null and no crop is
 * applied.
 */
@BindingAdapter(value = ["gif", "centerCrop"], requireAll = false)
fun gif(view: ImageView, resId: Int, centerCrop: Boolean?) {//resId:R.drawable.xx 加载gif
    val requestBuilder = Glide.with(view.context).load(resId)
    if (centerCrop == true) {
        requestBuilder.centerCrop()
    }
    requestBuilder.into(view)
}

@BindingAdapter(value = ["avatar"])
fun avatar(view: ImageView, avatarUrl: String) {//头像
    Glide.with(view.context).load(avatarUrl).placeholder(R.drawable.glide_place_holder_f6f6f6_circle)
            .error(R.drawable.glide_place_holder_f6f6f6_circle)
            .circleCrop().into(view)
}
