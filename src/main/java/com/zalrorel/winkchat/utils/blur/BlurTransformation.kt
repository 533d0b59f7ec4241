package com.zalrorel.winkchat.utils.blur

import android.content.Context

/**
 * Glide blur of the given radius (the served glide-transformations blur).
 */
class BlurTransformation(context: Context, radius: Int) : jp.wasabeef.glide.transformations.BlurTransformation(radius)
