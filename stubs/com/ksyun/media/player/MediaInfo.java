// Part of the stand-in for the KSYun player (com.ksyun.media.player): what is known of the stream
// once prepared. mMeta holds "width" and "height" (pixels) and, when the file says so,
// "rotation" (degrees).
package com.ksyun.media.player;

import android.os.Bundle;

public class MediaInfo {
    public final Bundle mMeta = new Bundle();
}
