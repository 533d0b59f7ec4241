/*
 * Fetches NIM user infos for the given uids, then, when the request returns code 200 with data,
 * reloads the recent contacts and passes them to updateTalkedList with true.
 */
package com.zalrorel.winkchat.view.fragment

import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.withIO
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.uinfo.UserService

suspend fun MessageFragment2.fetchUserInfo(uids:List<String>){
    // syncRequest waits for the result, so the call runs inside withIO.
    val result = withIO { NIMClient.syncRequest(NIMClient.getService(UserService::class.java).fetchUserInfo(uids)) }
    // Any code other than 200 ends here without a refresh.
    if(result.code == 200){
        if (nullSize(result.data)>0){
            // Refresh the conversation list once the user infos have been fetched
            val msgWrapList = NIMClient.getService(MsgService::class.java).queryRecentContactsBlock()
            updateTalkedList(msgWrapList,true)
        }
    }
}
