/*
 * Plain holder for a send-result tip: message uuid, tip code and chat target id.
 */
package com.zalrorel.winkchat.model.beans;

public class MsgSendOkTip {

    public String msg_uuid;
    public int tip_code;
    public String chat_to;
}
