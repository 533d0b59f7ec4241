/*
 * Immutable shop class record that @Parcelize makes Parcelable, so it can travel in Intents or
 * Bundles; back and fore may be null.
 */
package com.zalrorel.winkchat.model.beans.mall

import android.os.Parcelable
import com.zalrorel.winkchat.model.beans.Photo
import kotlinx.android.parcel.Parcelize

@Parcelize
class ShopClassBean(
    val id: Int,
    val name: String,
    val type: Int,
    val back: Photo?,
    val fore: Photo?,
    val use_coin: Int,
    val use_bean: Int
) : Parcelable
