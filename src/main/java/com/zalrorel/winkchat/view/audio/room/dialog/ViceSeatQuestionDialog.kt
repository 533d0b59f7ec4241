/*
 * A dialog fragment with a fixed layout: its confirm button closes it, and its details text
 * scrolls inside its own bounds.
 */
package com.zalrorel.winkchat.view.audio.room.dialog

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseDialogFragment

class ViceSeatQuestionDialog() : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_vice_seat_question

    override fun initView(rootView: View) {
        // requireView() throws IllegalStateException if the fragment has no view yet, so initView
        // must run after the view is created.
        requireView().findViewById<TextView>(R.id.confirm)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // A null view is reported through uploadNullPointerException, and the dialog
                    // is still dismissed.
                    if (v == null) uploadNullPointerException()
                    dismiss()
                }
            })


        requireView().findViewById<TextView>(R.id.details).apply {
            // ScrollingMovementMethod lets the TextView scroll its text when it is taller than the
            // view.
            movementMethod = ScrollingMovementMethod.getInstance()
        }
    }
}
