/*
 * Message content that holds one text string, set empty or through the constructor.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public class TextContent extends MessageContent {
  public String content;

  public TextContent() {
  }

  public TextContent(String content) {
    this.content = content;
  }
}
