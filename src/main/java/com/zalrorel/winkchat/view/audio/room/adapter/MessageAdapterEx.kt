/*
 * Adds coin-level and charm-level badge icons to a chat message TextView.
 * setCoinLevelAndCharmLevel works out both levels, loads their icons in parallel through Glide on
 * a background dispatcher, then puts CornerMarkerImageSpan badges into the SpannableStringBuilder
 * and sets it on the view. The coroutine scope is stored on the view under R.id.coroutine_tag, so
 * clearCoinLevelAndCharmLevel can cancel a load that is still running. getCoinLevel turns loosely
 * typed values into a Long.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow
import com.zalrorel.winkchat.utils.cache
import com.zalrorel.winkchat.utils.checkCoroutineState
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.view.audio.room.AudienceAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.util.CornerMarkerImageSpan
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel

fun setCoinLevelAndCharmLevel(
    tv: TextView,
    ssb: SpannableStringBuilder,
    vip: Boolean,
    coinlv: Long,
    charmlv: Int,
    extMap: MutableMap<String, Any?>?,
    activity: AudienceAudioRoomActivity
) {
    // extMap values win only when stored with the exact boxed type; a coinlv stored as an Int
    // fails the Long cast and falls back to the parameter.
    val coinLevel = (extMap?.get("coinlv") as? Long) ?: coinlv
    val charmLevel = (extMap?.get("charmlv") as? Int) ?: charmlv

    // When neither level is positive, nothing is loaded and the text is left as it is.
    if (coinLevel <= 0 && charmLevel <= 0) return
    val scope = CoroutineScope(CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow)
    tv.setTag(R.id.coroutine_tag, scope)
    scope.launchMain {
        val dp20 = R.dimen.dp20.toDimenInt()
        val coinBean = UserInfoView.getCoinLevelIcon(coinLevel)
        // Both loads start before either is awaited, so they run at the same time; a null deferred
        // means that level gets no badge.
        val coinIconsBitmapDef = if (coinLevel > 0) {
            async(Dispatchers.cache) {
                coinBean?.icon?.let {
                    Glide.with(tv.context).load(it.small_url).submit().get()
                }
            }
        } else {
            null
        }
        val charmBean = UserInfoView.getCharmLevelIcon(charmLevel)
        val charmIconsBitmapDef = if (charmLevel > 0) {
            async(Dispatchers.cache) {
                charmBean?.icon?.let {
                    Glide.with(tv.context).load(it.small_url).submit().get()
                }
            }
        } else null
        // A failed load is reported and treated as no icon, so the other badge can still appear.
        val coinIconsDrawable = try {
            coinIconsBitmapDef?.await()
        } catch (e: Exception) {
            e.upload()
            null
        }
        val charmIconsDrawable = try {
            charmIconsBitmapDef?.await()
        } catch (e: Exception) {
            e.upload()
            null
        }

        checkCoroutineState()

        if (activity.isFinishing) return@launchMain
        // Badges go after the first three characters when vip is set, otherwise at the start; with
        // vip and both icons, the coin span sits at 3 and the charm span at 6.
        var insert = if (vip) 3 else 0
        coinIconsDrawable?.apply {
            ssb.insert(insert, "   ")
            setBounds(0, 0, dp20, dp20)
            val color = try {
                "#${coinBean?.bgc}".toColor()
            } catch (e: Exception) {
                "#26B063".toColor()
            }
            val span = CornerMarkerImageSpan(
                this,
                color = color,
                level = coinLevel.toString(),
                vip = vip,
            )
            // The span covers only the first of the three inserted spaces.
            ssb.setSpan(span, insert, insert + 1, SPAN_EXCLUSIVE_EXCLUSIVE)
            insert += 3
        }
        charmIconsDrawable?.apply {
            ssb.insert(insert, "   ")
            setBounds(0, 0, dp20, dp20)
            val color = try {
                "#${charmBean?.bgc}".toColor()
            } catch (e: Exception) {
                "#1D77FF".toColor()
            }
            val span = CornerMarkerImageSpan(
                this,
                color = color,
                level = charmLevel.toString(),
                vip = vip,
            )
            ssb.setSpan(span, insert, insert + 1, SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tv.setText(ssb, TextView.BufferType.SPANNABLE)
        // Clearing the tag marks the load as finished, so a later clear finds nothing to cancel.
        tv.setTag(R.id.coroutine_tag, null)
        activity.coinAndCharmLevelDrawableRefreshed()
    }
}

fun clearCoinLevelAndCharmLevel(tv: TextView) {
    (tv.getTag(R.id.coroutine_tag) as? CoroutineScope)?.cancel()
    tv.setTag(R.id.coroutine_tag, null)
}

fun getCoinLevel(num: Any): Long {
    // A non-numeric string such as "abc" throws here and yields 0, and any other type also gives
    // 0.
    return try {
        when(num) {
            is Number -> num.toLong()
            is String -> num.toLong()
            else -> 0L
        }
    } catch (e: Throwable){
        e.printStackTrace()
        0L
    }
}
