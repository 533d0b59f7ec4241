package com.zalrorel.winkchat.view.msg

/**
 * The block request step of blocking the chat peer; BlockResultHandler takes its answer and
 * reaches the chat through flow.
 */
class BlockAccountStep(val flow: Flow) {
    /**
     * The blocking started from a one-to-one chat.
     */
    class Flow(val fragment: P2PChatFragment)
}
