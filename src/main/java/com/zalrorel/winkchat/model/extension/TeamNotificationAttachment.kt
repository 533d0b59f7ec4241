/*
 * Turns family notification payloads into display text. parseData finds the payload's "action" in
 * supportEvent, takes the Event at that position, and keeps the whole payload as jsonData.
 * createLocalTipAttachment builds the same state directly from a string resource id. getContent
 * switches on event, reads the users and flags that case needs from jsonData, and picks wording by
 * whether the current user is the operator or the peer. castToSpan formats the chosen string and
 * colors the inserted names.
 */
package com.zalrorel.winkchat.model.extension

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.TinyFamilyUser
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.extend.toText

class TeamNotificationAttachment : CustomAttachment("") {
    companion object {
        /**
         * Order matters: position in this list selects the Event constant, so "family.kick" at
         * index 1 maps to the second constant.
         */
        val supportEvent = arrayListOf(
            "local.tip",
            "family.kick", "family.leave", "family.changemaster", "family.setadmin", "family.join", "family.mute","family.tips"
        )

        /**
         * Sets type, jsonData and event directly rather than through parseData; the stored
         * "tipStrId" is a string resource id that getContent resolves with toText.
         */
        fun createLocalTipAttachment(tipId: Int): TeamNotificationAttachment {
            val attachment = TeamNotificationAttachment()
            attachment.type = "local.tip"
            val obj = JSONObject()
            obj["tipStrId"] = tipId

            attachment.jsonData = obj
            attachment.event = Event.LocalTip
            return attachment
        }
    }

    lateinit var event: Event
    lateinit var jsonData: JSONObject
    /**
     * Parsed once per instance on first use; it colors every name inserted by castToSpan.
     */
    private val color by lazy { Color.parseColor("#00BBFF") }

    override fun packData() = jsonData

    override fun parseData(data: JSONObject) {
        // supportEvent 的下标对应 Event 的顺序
        val index = supportEvent.indexOf(data.getString("action"))
        // An action missing from supportEvent gives index -1, which fails this range check and
        // leaves event uninitialized, so getContent returns an empty string.
        if (index in Event.values().indices) {
            event = Event.values()[index]
        }
        jsonData = data

    }

    fun getUser(key: String): TinyFamilyUser {
        // Deserializes the object stored under key, such as "operator" or "peer", into a
        // TinyFamilyUser.
        return jsonData.getObject(key, TinyFamilyUser::class.java)
    }

    fun getContent(teamName: String): CharSequence {
        // Guards against reading the lateinit event when parseData matched no action.
        if (!::event.isInitialized) return ""
        return when (event) {
            Event.Join -> {
                val member = getUser("joiner")
                castToSpan(R.string.qntz_hyjr, member.name,teamName)
            }

            Event.Leave -> {
                val member = getUser("leaver")
                castToSpan(R.string.qntz_yhtcljz, member.name)
            }

            Event.Kick -> {
                val operator = getUser("operator")
                val peer = getUser("peer")
                val me = UserManager.getInstance()
                when {
                    // The operator check runs first, so if the current user is both operator and
                    // peer the operator wording is used.
                    me.isMe(operator.user_id) -> castToSpan(R.string.qntz_njycljz, peer.name)
                    me.isMe(peer.user_id) -> castToSpan(R.string.qntz_jnycljz, operator.name)
                    else -> castToSpan(R.string.qntz_yhjyhycljz, operator.name, peer.name)
                }
            }

            Event.SetAdmin -> {
                val operator = getUser("operator")
                val peer = getUser("peer")
                val me = UserManager.getInstance()
                // The "admin" flag chooses between granting and revoking wording; each branch then
                // applies the same operator, peer, other ordering.
                val isSet = jsonData.getBoolean("admin")
                if (isSet) {
                    when {
                        me.isMe(operator.user_id) -> castToSpan(R.string.qntz_njyhswljzgl, peer.name)
                        me.isMe(peer.user_id) -> castToSpan(R.string.qntz_jnswljzgly, operator.name)
                        else -> castToSpan(R.string.qntz_yhjyhswljzgl, operator.name, peer.name)
                    }
                } else {
                    when {
                        me.isMe(operator.user_id) -> castToSpan(R.string.qntz_ncxlyhdjzgl, peer.name)
                        me.isMe(peer.user_id) -> castToSpan(R.string.qntz_cxljzglzg, operator.name)
                        else -> castToSpan(R.string.qntz_yhcxlyhdjzgl, operator.name, peer.name)
                    }
                }
            }

            Event.ChangeMaster -> {
                val newer = getUser("newer")
                castToSpan(R.string.qntz_cwlxdzz, newer.name)
            }

            Event.Mute -> {
                val operator = getUser("operator")
                // getBooleanValue treats a missing key as false, so an absent "mute" reads as
                // unmuting and an absent "all" as a single-member action.
                if (jsonData.getBooleanValue("mute")) {
                    if (jsonData.getBooleanValue("all")) {
                        castToSpan(R.string.qntz_kqlqyjy,operator.name)
                    } else {
                        // Peer is read only for single-member actions, since a whole-family mute
                        // names only the operator.
                        val peer = getUser("peer")
                        val me = UserManager.getInstance()
                        when {
                            me.isMe(operator.user_id) -> castToSpan(R.string.qntz_jyln, peer.name)
                            me.isMe(peer.user_id) -> castToSpan(R.string.qntz_njyl, operator.name)
                            else -> castToSpan(R.string.qntz_yhjylyh, operator.name, peer.name)
                        }
                    }
                } else {
                    if (jsonData.getBooleanValue("all")) {
                        castToSpan(R.string.qntz_jclqyjy, operator.name)
                    } else {
                        val peer = getUser("peer")
                        val me = UserManager.getInstance()
                        when {
                            me.isMe(operator.user_id) -> castToSpan(R.string.qntz_bjcjy, peer.name)
                            me.isMe(peer.user_id) -> castToSpan(R.string.qntz_jcljy, operator.name)
                            else -> castToSpan(R.string.qntz_yhjclyhjy, operator.name, peer.name)
                        }
                    }
                }
            }

            Event.Tips -> {
                // Uses the first two letters of the language code and maps "ar" to "ara" to match
                // the tips keys; a code starting "ar" reads tips["ara"], and a code missing from
                // tips falls back to "en", or to empty text if that is absent too.
                val locale = LanguageManager.code.take(2).run { if (this=="ar") "ara" else this }
                val tips = jsonData.getJSONObject("tips")
                if(tips.containsKey(locale))
                    tips.getString(locale)
                else
                    tips.getString("en").orEmpty()
            }

            Event.LocalTip -> {
                val stringId = jsonData.getInteger("tipStrId")
                toText(stringId)
            }
        }
    }

    /**
     * Formats the resource with the arguments, then colors the first occurrence of each argument's
     * text in the result; for argument "Ann" in "Ann joined X", characters 0 to 3 are colored.
     */
    private fun castToSpan(strId: Int, vararg formatArgs: String): CharSequence {
        val src=   toText(strId, *formatArgs)
        val span = SpannableString(src)
        formatArgs.forEach {
            val start = src.indexOf(it)
            span.setSpan(ForegroundColorSpan(color), start, start + it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }
}
