package com.zalrorel.winkchat.view.audio.room

/**
 * Runs 100 ms after the chat input opens (InputOpenClickListener): scrolls the chat to its end and
 * focuses the input, through ScrollAndFocusInputAction.
 */
internal class ShowInputFocusAction(val listener: InputOpenClickListener) : () -> Unit {
    override fun invoke() {
        ScrollAndFocusInputAction(this).invoke()
    }
}

internal typealias FocusInputAction = ShowInputFocusAction
