/*
 * Turns one winner into a pair of (avatar URL to circular bitmap) and a result message. The image
 * is loaded synchronously with Glide's blocking get, so this must run off the main thread, as it
 * does inside WheelWinnersResult's IO stream. Any exception, including a missing gift, yields a
 * null bitmap and empty text instead of ending the stream.
 */
package com.zalrorel.winkchat.view

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.WheelWinner
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class WinnerAvatarMapper(
	private val size: Int,
	private val outer: WheelWinnersResult
) :
	Function<WheelWinner, ObservableSource<Pair<Pair<String, Bitmap?>, String>>> {

	override fun apply(t: WheelWinner): ObservableSource<Pair<Pair<String, Bitmap?>, String>> {
		return try {
			val bitmap = Glide.with(outer.activity)
				.asBitmap()
				.load(t.user.photo.small_url)
				.circleCrop()
				.submit(size, size)
				.get()
			// The !! throws when the grid's gift_id is missing from the activity's gifts map. The
			// catch below turns that into the fallback pair.
			val gift = outer.activity.gifts[t.grid.gift_id]!!
			Observable.just(
				Pair(
					t.user.photo.small_url to bitmap,
					outer.activity.getString(R.string.Live_PrizeResult, t.user.name, gift.name)
				)
			)
		} catch (e: Exception) {
			// The fallback still carries the avatar URL, so the winner keeps its place in the
			// list.
			Observable.just(Pair(t.user.photo.small_url to null, ""))
		}
	}

}
