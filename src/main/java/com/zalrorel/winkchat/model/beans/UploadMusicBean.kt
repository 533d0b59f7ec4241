/*
 * Mutable holder for a single integer sound_id, which defaults to 0.
 */
package com.zalrorel.winkchat.model.beans

class UploadMusicBean {
    var sound_id = 0
}
