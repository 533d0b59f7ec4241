/*
 * Supplies the fully qualified class names of four home fragments in a fixed order.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.chatRoom.DiscoveryFragment
import com.zalrorel.winkchat.chatRoom.HomeChatFragment
import com.zalrorel.winkchat.view.fragment.MeFragment
import com.zalrorel.winkchat.view.fragment.MessageFragment2

/**
 * Each call builds a new array, so callers never share one instance.
 */
val mainHomeFragmentNames = {
    arrayOf(
        HomeChatFragment::class.java.name,
        DiscoveryFragment::class.java.name,
        MessageFragment2::class.java.name,
        MeFragment::class.java.name,
    )
}
