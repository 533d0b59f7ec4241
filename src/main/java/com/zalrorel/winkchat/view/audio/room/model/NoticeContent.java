/*
 * Notice message content with an optional title and body; the constructors set neither, the body
 * only, or both.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public class NoticeContent extends MessageContent {
    public String title;
    public String content;

    public NoticeContent() {
    }

    public NoticeContent(String content) {
        this.content = content;
    }

    public NoticeContent(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
