/*
 * Turns a tapped push notification's payload into an Intent and stores it with
 * MainHomeActivity.Companion.setPushIntent instead of starting anything itself. A page_url in the
 * payload is tried first through parsePageUrl. If that gives no intent, a "chat" type builds a
 * chat intent from the session id and name. Any other payload only sets YxUtil's isPush flag,
 * which is then cleared for the red-packet type. Every path returns false.
 */
package com.zalrorel.winkchat.view.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;

import java.util.Map;

public class WinkChatMixPushMessageHandler implements MixPushMessageHandler {

    //自定义的跳指定页面类型
    public static final String PAYLOAD_PAGE_URL = "page_url";
    public static final String PAYLOAD_SESSION_ID = "sessionID";
    public static final String PAYLOAD_SESSION_NAME = "sessionName";
    //应用内通知跳指定页面类型
    public static final String PUSH_TYPE = "type";
    public static final String PUSH_CHAT_TYPE = "chat_type";
    public static final String push_inner_open_dynamic = "push_inner_open_dynamic";
    public static final String push_inner_open_room = "push_inner_open_room";
    public static final String push_inner_open_comment = "push_inner_open_comment";
    public static final String push_inner_open_invite = "push_inner_open_invite";
    public static final String push_inner_empty = "empty";
    public static final String push_inner_redpacket = "redpacket";
    public static final String NEED_LOGIN = "NEED_LOGIN";


    @Override
    public boolean onNotificationClicked(Context context, final Map<String, String> payload) {
        LogUtil.e("test", "点击了通知");
        LogUtil.e("test", payload == null ? "map is null" : JSON.toJSONString(payload));
        if (payload == null) {
            return false;
        }
        // The literal used here is the same string as PAYLOAD_PAGE_URL.
        String pageUrl = payload.get("page_url");
        if (!TextUtils.isEmpty(pageUrl)) {
            Intent intent = parsePageUrl(pageUrl);
            // A null result, from an unrecognised URL or a missing id, falls through to the type
            // check below.
            if (intent != null) {
                MainHomeActivity.Companion.setPushIntent(intent);
                return false;
            }
        }

        if ("chat".equals(payload.get(PUSH_TYPE))) {
            String sessionId = payload.get(PAYLOAD_SESSION_ID);
            String sessionName = payload.get(PAYLOAD_SESSION_NAME);
            // The intent has no target component; it only carries extras for MainHomeActivity to
            // read.
            Intent intent = new Intent();
            intent.putExtra(PAYLOAD_SESSION_ID, sessionId);
            intent.putExtra(PAYLOAD_SESSION_NAME, sessionName);
            intent.putExtra(PUSH_TYPE, "chat");
            MainHomeActivity.Companion.setPushIntent(intent);
            return false;
        } else {
            // isPush is set first and turned back off if any payload entry has PUSH_TYPE equal to
            // "redpacket". Map keys are unique, so at most one entry can match.
            YxUtil.getInstance().isPush = true;
                for (Map.Entry<String, String> item : payload.entrySet()) {
                    if (item.getKey().equals(PUSH_TYPE)
                            && item.getValue().equals(push_inner_redpacket)) {//领红包推送不跳转
                        YxUtil.getInstance().isPush = false;
                    }
                }
            return false;
        }
    }

    /**
     * 根据payload中的page_url 参数转换跳转页面intent
     */
    public static Intent parsePageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Intent intent = null;
        Uri uri = Uri.parse(url);
        if (url.startsWith("winkchat://flow/enter")) {//进入聚聊
            String dynamicId = uri.getQueryParameter("dynamic_id");
            if (TextUtils.isEmpty(dynamicId)) {
                return null;
            }

            intent = new Intent();
            intent.putExtra(PUSH_TYPE, push_inner_open_dynamic);
            intent.putExtra("dynamic_id", dynamicId);

        } else if (url.startsWith("winkchat://chatroom/enter")) {//进入房间
            String roomId = uri.getQueryParameter("room_id");
            if (TextUtils.isEmpty(roomId)) {
                return null;
            }

            intent = new Intent();
            intent.putExtra(PUSH_TYPE, push_inner_open_room);
            intent.putExtra("room_id", roomId);
            // Only room intents carry NEED_LOGIN, and it is set to false.
            intent.putExtra(NEED_LOGIN,false);
        } else if ("winkchat://feed/comment".equals(url)) {//评论列表
            intent = new Intent();
            intent.putExtra(PUSH_TYPE, push_inner_open_comment);
        } else if ("winkchat://feed/apply".equals(url)) {//邀请列表
            intent = new Intent();
            intent.putExtra(PUSH_TYPE, push_inner_open_invite);
        } else if ("index".equals(url)) { //红包推送
            intent = new Intent();
            intent.putExtra(PUSH_TYPE, push_inner_redpacket);
        }

        // Stays null when no branch matched.
        return intent;
    }

    @Override
    public boolean cleanMixPushNotifications(int pushType) {
        return false;
    }

}
