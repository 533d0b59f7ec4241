/*
 * Wraps a single chat room bean for recommendation lists.
 */
package com.zalrorel.winkchat.model.beans;

import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean;

public class RecommendRoom {

    public ChatRoomBean room;
}
