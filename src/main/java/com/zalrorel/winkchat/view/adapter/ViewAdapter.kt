package com.zalrorel.winkchat.view.adapter

import android.view.View
import androidx.databinding.BindingAdapter

/**
 * Binding adapter of the layouts: isGone hides the view (GONE) when true and shows it otherwise.
 */
@BindingAdapter("isGone")
fun isGone(view: View, gone: Boolean) {
    view.visibility = if (gone) View.GONE else View.VISIBLE
}
