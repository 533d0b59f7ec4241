/*
 * Toggles the emoji panel under the comment field for logged-in users after a debounced tap. The
 * emojiViewController field marks whether the panel is open. A null field opens a new panel, sets
 * the selected icon and stores the controller; a non-null one dismisses it and clears the field.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.emoji.EmojiSelectDialog
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class EmojiToggleClickListener(
    private val view: View,
    private val time: Int,
    delay: Int,
    private val activity: DynamicDetailActivity
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        if (UserManager.getInstance().judgeLoginAndShowDialog(activity).first == UserManager.LoginState.LOGINED) {
            if (activity.emojiViewController == null) {
                activity.findViewById<ImageView>(R.id.ivEmoji).setImageResource(R.mipmap.icon_emoji_s)
                // Of the lambdas passed to createAndShows, the first restores the unselected icon
                // and clears the field, so the next tap opens a new panel. The third sends the
                // comment.
                activity.emojiViewController = EmojiSelectDialog.createAndShows(
                        activity.findViewById<EditText>(R.id.nearby_comment_et),
                        activity.findViewById<LinearLayout>(R.id.bottom_layout),
                        activity,
                        {
                            activity.findViewById<ImageView>(R.id.ivEmoji)
                                .setImageResource(R.mipmap.icon_emoji_u)
                            activity.emojiViewController = null
                        },
                        null,
                        {
                            // Login is checked again at send time, apart from the check made when
                            // the panel opened.
                            if (UserManager.getInstance().judgeLoginAndShowDialog(activity)
                                    .first == UserManager.LoginState.LOGINED
                            ) {
                                // Only exactly empty text is skipped; text of spaces alone is
                                // sent.
                                if (activity.findViewById<EditText>(R.id.nearby_comment_et)
                                        .text.toString() != ""
                                ) {
                                    activity.sendCommentFun()
                                    activity.emojiViewController?.dismiss()
                                    activity.emojiViewController = null
                                }
                            }
                        }
                )
            } else {
                activity.emojiViewController?.dismiss()
                activity.emojiViewController = null
            }
        }
    }
}
