/*
 * Marks a team-invite-friend message by its type alone: it packs an empty JSON object and ignores
 * any incoming data.
 */
package com.zalrorel.winkchat.model.extension

import com.alibaba.fastjson.JSONObject

class TeamInviteFriendAttachment : CustomAttachment(TYPE) {

    override fun packData() = JSONObject()

    override fun parseData(data: JSONObject?) {

    }

    companion object{
        const val TYPE = "team_invite_friend"
    }

}
