/*
 * Loads up to 30 older custom, text and image messages before the anchor with a blocking SDK
 * request on the IO dispatcher, then turns off the list's top refresh indicator and passes any
 * results to addMsg. The time of the first returned message, minus 1, becomes the new
 * msgAnchorTime. When the list was empty before this load and now has items, it scrolls to the
 * last one. An exception carried by the result is reported to the crash service.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.tencent.bugly.crashreport.CrashReport

internal suspend fun TeamChatFragment.loadOldMsg(anchor: IMMessage) {
    val result = withIO {
        NIMClient.syncRequest(
                msgService.queryMessageListByTypes(
                        arrayListOf(
                                MsgTypeEnum.custom,
                                MsgTypeEnum.text,
                                MsgTypeEnum.image
                        ),
                        anchor, 0, QueryDirectionEnum.QUERY_OLD, 30,
                        true
                )
        )
    }
    // Size is read before addMsg so that the empty-list check below still sees the count from
    // before the load.
    val oldSize = mAdapter.data.size
    requireView().findViewById<P2PRecyclerView>(R.id.msgListView).setTopRefresh(false)
    val resultList = result.data
    if (resultList != null) {
        // An empty page leaves the anchor unchanged but still subtracts 1, so a first message at
        // time 1000 gives 999.
        msgAnchorTime = resultList.firstOrNull()?.time ?: msgAnchorTime
        msgAnchorTime -= 1
        if (resultList.isNotEmpty()) {
            addMsg(resultList, false)
        }
        // Only a first load into an empty list jumps to the newest item.
        if (oldSize == 0 && mAdapter.data.isNotEmpty()) {
            requireView().findViewById<P2PRecyclerView>(R.id.msgListView).recyclerView.scrollToPosition(mAdapter.data.size - 1)
        }
    }
    result.exception?.also {
        CrashReport.postCatchedException(it)
    }
}
