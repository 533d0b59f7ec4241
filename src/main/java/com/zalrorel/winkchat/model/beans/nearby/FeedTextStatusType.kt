/*
 * Feed text display states, each pairing an integer value with a text label; the enum is
 * Serializable.
 */
package com.zalrorel.winkchat.model.beans.nearby

import java.io.Serializable

enum class FeedTextStatusType(val value: Int, val sendMessageTip: String?) : Serializable {
    flow(-1, "行数小于最大可显示行数"),
    undef(0, "Unknown"),
    collapsed(1, "折叠状态"),
    expanded(2, "展开状态");
}
