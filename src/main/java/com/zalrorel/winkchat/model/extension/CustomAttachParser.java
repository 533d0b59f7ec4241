/*
 * Turns the JSON of an incoming custom message into a typed CustomAttachment and builds outgoing
 * JSON for one. parse reads the action key and picks a subclass by comparing that key to each
 * subclass's action constant. It then fills the attachment from the nested data object when one is
 * present, and from the whole object otherwise. Some subclasses instead take the raw JSON string
 * in their constructor and parse it themselves. packData is the reverse step:
 * CustomAttachment.toJson calls it to stamp the action key onto a subclass's payload.
 */
package com.zalrorel.winkchat.model.extension;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.utils.LogUtil;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Holds no state apart from a constant, so one instance can serve every message.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    /**
     * Key that names the attachment kind both when parsing and when packing, so parse and packData
     * must agree on it.
     */
    private static final String KEY_TYPE = "action";

    @Override
    public MsgAttachment parse(String json) {
        LogUtil.e("MsgAttachmentParser", json);
        // Stays null for an unknown action, for a newcomment with an unmatched scene, or when an
        // exception occurs before assignment, and null is then what parse returns.
        CustomAttachment attachment = null;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            // getString yields null when the key is absent. The first comparison then calls equals
            // on null, which throws and is caught below, so a message without an action returns
            // null.
            String type = jsonObject.getString(KEY_TYPE);
            // The first match wins. Most kinds are built empty and filled later from data.
            // feed.liked, feed.applied, media.unlocked and the invite award kind instead receive
            // the raw json string, so their constructors can parse the whole message.
            if (type.equals(GiftReceiptAttachment.ACTION_TYPE))
                attachment = new GiftReceiptAttachment();
            else if (type.equals(GiftReceiveAttachment.ACTION_TYPE))
                attachment = new GiftReceiveAttachment();
            else if (type.equals(SystemMsgAttachment.ACTION_TYPE))
                attachment = new SystemMsgAttachment();
            else if (type.equals(GiftPresenterAttachment.ACTION_TYPE))
                attachment = new GiftPresenterAttachment();
            else if (type.equals(SystemDiscountMsgAttachment.ACTION_TYPE))
                attachment = new SystemDiscountMsgAttachment();
            else if (FhMsgAtta.ACTION_TYPE.equals(type))
                attachment = new FhMsgAtta();
            else if (SystemUserInformAttachment.ACTION_TYPE.equals(type))
                attachment = new SystemUserInformAttachment();
            else if (CallInfoAttachment.ACTION_TYPE.equals(type))
                attachment = new CallInfoAttachment();
            else if (MutualLikedAttachment.ACTION_TYPE.equals(type))
                attachment = new MutualLikedAttachment();
            else if (SystemLikedAttachment.ACTION_TYPE.equals(type))
                attachment = new SystemLikedAttachment();
            else if (SystemUserSuggestedAttachment.ACTION_TYPE.equals(type))
                attachment = new SystemUserSuggestedAttachment();
            else if (RedpacketAttachment.ACTION_TYPE.equals(type))
                attachment = new RedpacketAttachment();
            else if (SecuritieAttachment.ACTION_TYPE.equals(type))
                attachment = new SecuritieAttachment();
            else if (FeedLikedAttachment.ACTION_TYPE.equals(type))
                attachment = new FeedLikedAttachment(json);
            else if (FeedAppliedAttachment.ACTION_TYPE.equals(type))
                attachment = new FeedAppliedAttachment(json);
            else if (BeUnlockedAttachment.ACTION_TYPE.equals(type))
                attachment = new BeUnlockedAttachment(json);
            else if (InviteAwardAttachment.ACTION_TYPE.equals(type))
                attachment = new InviteAwardAttachment(json);
            else if (CommentAwardAttachment.ACTION_TYPE.equals(type)) {
                // newcomment is split by the top-level scene value: feed builds
                // CommentAwardAttachment, comment builds ReplyCommentAwardAttachment, and any
                // other scene, or a missing one, leaves attachment null.
                String scene = jsonObject.getString("scene");
                if ("feed".equals(scene))
                    attachment = new CommentAwardAttachment(json);
                else if ("comment".equals(scene))
                    attachment = new ReplyCommentAwardAttachment(json);
            } else if (GiveVipAttachment.getACTION_TYPE().equals(type)) {
                attachment = new GiveVipAttachment();
            } else if (FamilyInviteAttachment.getACTION_TYPE().equals(type)) {
                attachment = new FamilyInviteAttachment();
            } else if (RoomInviteAttachment.getACTION_TYPE().equals(type)) {
                attachment = new RoomInviteAttachment();
            } else if (SysNotifyRoomAttachment.getACTION_TYPE().equals(type)) {
                attachment = new SysNotifyRoomAttachment();
            } else if (CPBreakUpAttachment.getACTION_TYPE().equals(type)) {
                attachment = new CPBreakUpAttachment();
            } else if (CPInviteAttachment.getACTION_TYPE().equals(type)) {
                attachment = new CPInviteAttachment();
            } else if (AlertAttachment.getACTION_TYPE().equals(type)) {
                attachment = new AlertAttachment();
            } else if (FollowAttachment.getACTION_TYPE().equals(type)) {
                attachment = new FollowAttachment();
            } else if ("team_invite_friend".equals(type)) {
                // This kind is matched by a literal string rather than by a constant on its class.
                attachment = new TeamInviteFriendAttachment();
            } else if (TeamNotificationAttachment.Companion.getSupportEvent().contains(type)) {
                // TeamNotificationAttachment accepts several actions, so membership in its
                // supported-event collection decides here instead of a single equality test.
                attachment = new TeamNotificationAttachment();
            } else {
                // Unknown actions are only logged at debug level, and the method then returns
                // null.
                Log.d("CustomAttachParser-unknown", json);
            }
            // Kinds parsed in their constructors also pass through here; for those whose parseData
            // is empty, this second fill has no effect.
            if (attachment != null) {
                // For example, {"action":"call.discard","data":{"duration":30}} gives a
                // CallInfoAttachment with duration 30 and random_id 0. Without data, parseData
                // receives the whole message, including the action key.
                if (jsonObject.containsKey("data")) {
                    attachment.fromJson(jsonObject.getJSONObject("data"));
                } else {
                    attachment.fromJson(jsonObject);
                }
            }
        } catch (Exception e) {
            // Any failure, whether malformed JSON or an exception thrown inside a subclass's
            // parseData, is logged and swallowed. An attachment created before the failure is
            // still returned, possibly only partly filled.
            Log.e("CustomAttachParser", "parse error: " + json, e);
        }
        return attachment;
    }

    /**
     * Writes the action key into the passed object itself before serializing it, so a subclass's
     * payload object gains that key.
     */
    public static String packData(String type, JSONObject data) {
        if (data != null)
            data.put(KEY_TYPE, type);
        return data.toJSONString();
    }
}
