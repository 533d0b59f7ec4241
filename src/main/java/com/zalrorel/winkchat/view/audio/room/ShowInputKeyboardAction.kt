/*
 * Shows the soft keyboard for the room's input field and, after a 300 ms delay, scrolls the
 * message list to its newest item; invoking the object as a function runs the same path.
 */
package com.zalrorel.winkchat.view.audio.room

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil

internal class ShowInputKeyboardAction(private val click: InitInputClick) : Function0<Unit> {
    override fun invoke() {
        showInput()
    }

    fun showInput() {
        KeyBoardUtil.showKeyboard(click.activity.findViewById<EditText>(R.id.input))
        // once the keyboard is up, scroll the message list to its last item
        HandlerPool.postDelayed(300L, listener = {
            if (click.activity.findViewById<RecyclerView>(R.id.message_list).height > 0) {
                click.activity.findViewById<RecyclerView>(R.id.message_list)
                    .scrollToPosition(click.activity.msgAdapter.itemCount - 1)
            }
        })

    }

}
