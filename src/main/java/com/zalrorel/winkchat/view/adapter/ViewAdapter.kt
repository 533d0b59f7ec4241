/*
 * Data-binding attribute isGone: true hides the view with GONE, and false makes it VISIBLE.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View
import androidx.databinding.BindingAdapter

@BindingAdapter("isGone")
fun isGone(view: View, isGone: Boolean) {
    view.visibility = if (isGone) View.GONE else View.VISIBLE
}
