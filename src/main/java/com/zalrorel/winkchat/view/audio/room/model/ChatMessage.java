/*
 * Chat room message holding the sender, whether it came from the owner, a creation time, and a
 * type paired with its content. setMessage stores a pair only when the content's class fits the
 * type. A mismatch leaves the previous type and content untouched.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import com.zalrorel.winkchat.model.beans.UserInfo;

import java.util.Map;

public class ChatMessage {
    private UserInfo userInfo;
    private MessageType type;
    private MessageContent content;
    /**
     * Milliseconds since the epoch, taken when the message is constructed, not when content is
     * set.
     */
    private long messageTime = System.currentTimeMillis();
    private boolean fromOwner;

    public ChatMessage(UserInfo userInfo,boolean fromOwner) {
        this.userInfo = userInfo;
        this.fromOwner = fromOwner;
    }

    public boolean isFromOwner() {
        return fromOwner;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public MessageType getType() {
        return type;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public Map<String,Object> extMap;

    /**
     * For example, (TEXT, an ImageContent) returns with no change, while (IMAGE, an ImageContent)
     * stores both. A null content fails every instanceof check in the listed cases. Types with no
     * case, such as EXPRESSION or CHROMONS, accept any content, null included.
     */
    public void setMessage(MessageType type, MessageContent content) {
        switch (type) {
            case TEXT:
                if (!(content instanceof TextContent)) {
                    return;
                }
                break;
            case MEMBER_IN:
                if (!(content instanceof MemberInContent)) {
                    return;
                }
                break;
            case IMAGE:
                if (!(content instanceof ImageContent)) {
                    return;
                }
                break;
            case GIF:
                if (!(content instanceof GifContent)) {
                    return;
                }
                break;
            case FUDAI:
                if (!(content instanceof FuDaiContent)) {
                    return;
                }
                break;
            case LUCK_NUM:
                if (!(content instanceof LuckNumContent)) {
                    return;
                }
                break;
            case GIFT:
                if (!(content instanceof GiftContent)) {
                    return;
                }
                break;
            case FOLLOW:
                if (!(content instanceof FollowContent)) {
                    return;
                }
                break;
            case NOTICE:
                if (!(content instanceof NoticeContent)) {
                    return;
                }
                break;

        }
        // Reached only when the type has no case or the content matched its case.
        this.type = type;
        this.content = content;
    }
}
