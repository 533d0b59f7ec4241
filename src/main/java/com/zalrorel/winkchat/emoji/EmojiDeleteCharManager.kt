/*
 * Forwards delete requests to the deleteChar extension on the given EditText.
 */
package com.zalrorel.winkchat.emoji

import android.widget.EditText
import com.zalrorel.winkchat.utils.extend.deleteChar

object EmojiDeleteCharManager {
    fun useThisDelete(et: EditText) {
    }

    fun delete(et: EditText) {
        et.deleteChar()
    }
}
