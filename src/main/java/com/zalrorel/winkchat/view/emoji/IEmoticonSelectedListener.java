package com.zalrorel.winkchat.view.emoji;

import com.zalrorel.winkchat.model.beans.Gift;

/**
 * A callback interface for Emoticon selected events
 */
public interface IEmoticonSelectedListener {
    /**
     * Called when a Sticker was selected
     *
     * @param emoticon The selected Sticker
     */
    void onStickerSelected(Gift emoticon);
}
