/*
 * Displays a toast-like view centred over an activity's content area, and the view hides itself
 * three seconds after each show. Each instance inflates one view. addIntoActivity attaches that
 * view to the activity's content FrameLayout, and show updates the icon and text, then restarts
 * the hide timer. The pending hide is kept in disposable, so a later show cancels the earlier
 * hide.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.dp

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.custom_toast.view.*

class CustomToast(var context: Context) {
    var view: View? = null
    var disposable: Disposable? = null


    init {
        view = View.inflate(context, R.layout.custom_toast, null)
    }

    // Adds the view centred at wrap-content size and returns this, so the call can be chained with
    // show.
    fun addIntoActivity(activity: Activity): CustomToast {
        val content: FrameLayout = activity.window.decorView
            .findViewById<View>(android.R.id.content) as FrameLayout
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        content.addView(view, params)
        return this
    }

    fun show(string: String, imaRes: Int = 0) {
        // -1 hides the icon and drops the minimum height to 0. 0, the default, shows the built-in
        // toast icon. Any other value is used as an image resource. Both of the last two cases
        // keep a 140 dp minimum height.
        when (imaRes) {
            -1 -> {
                view?.iv?.visibility = View.GONE
                view?.minimumHeight = 0
            }
            0 -> {
                view?.iv?.visibility = View.VISIBLE
                view?.iv?.setImageResource(R.mipmap.img_toast_icon)
                view?.minimumHeight = (140).dp.toInt()
            }
            else -> {
                view?.iv?.visibility = View.VISIBLE
                view?.iv?.setImageResource(imaRes)
                view?.minimumHeight = (140).dp.toInt()
            }
        }
        view?.tv?.text = string
        // Only INVISIBLE is undone here, which is the state the timer leaves the view in.
        if (view?.visibility == View.INVISIBLE) {
            view?.visibility = View.VISIBLE
        }
        startTimer()
    }

    // Disposes any hide still pending, then schedules a new one 3 seconds later on the main
    // thread. Example: a show at 0 s and another at 2 s hide the view at 5 s, not at 3 s.
    private fun startTimer() {
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
                disposable = null
            }
        }
        disposable = Observable.just("")
            .delay(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<String?> {
                override fun accept(s: String?) {
                    try {
                        view?.visibility = View.INVISIBLE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

}
