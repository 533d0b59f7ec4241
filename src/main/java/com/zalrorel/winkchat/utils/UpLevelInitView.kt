/*
 * Builds the level-up dialog's text from the Task_LevelUp template and the level, applies
 * toSizeSpan over the level's position, and makes the close icon dismiss the dialog.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.toSizeSpan

internal class UpLevelInitView(private val activity: Activity, private val level: Int) : (View, Dialog) -> Unit {
    override fun invoke(view: View, dialog: Dialog) {
        val text: String = activity.getString(R.string.Task_LevelUp)
        // This is the index of %s in the unformatted template, where the level digits begin after
        // formatting; it is -1 if the template has no %s.
        val start = text.indexOf("%s")
        // For level 12 with %s at index 5, the range passed to toSizeSpan is 5..7.
        view.findViewById<TextView>(R.id.tvUpLevel).text = (text.format(level)).toSizeSpan(start..level.toString().length+start)
        val close = view.findViewById<ImageView>(R.id.ivUpLevelClose)
        close.setOnClickListener(UpLevelCloseClickListener(close, 500, 500, dialog))
    }
}
