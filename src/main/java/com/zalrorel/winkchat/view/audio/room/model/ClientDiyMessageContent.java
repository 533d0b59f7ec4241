/*
 * Message content built on the client and tagged with a ClientDiyMsgType; fromClient defaults to
 * true.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public class ClientDiyMessageContent extends MessageContent{
  public boolean fromClient = true;
  public ClientDiyMsgType type;

  public ClientDiyMessageContent(ClientDiyMsgType type) {
    this.type = type;
  }
}
