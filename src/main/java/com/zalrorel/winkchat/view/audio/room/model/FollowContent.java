/*
 * Marker content for FOLLOW messages; it adds no fields to MessageContent.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public class FollowContent extends MessageContent {

}
