/*
 * Generic message payload that pairs an action string with a data value of any type T, on top of
 * MessageContent.
 */
package com.zalrorel.winkchat.model.beans;

import com.zalrorel.winkchat.view.audio.room.model.MessageContent;

/**
 * 通用的协议解析
 */
public class DiyBean<T> extends MessageContent {

    public String action;//协议类型
    public T data;//数据

}
