/*
 * Base for all message contents. strings is transient, so serializers that honour transient skip
 * it.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import java.util.List;

public class MessageContent {
  public transient List<String> strings;
}
