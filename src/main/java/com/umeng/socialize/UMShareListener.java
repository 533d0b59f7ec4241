package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Told how a share on a channel goes: onStart when it begins, then one of onResult, onError or onCancel.
 */
public interface UMShareListener {
    void onStart(SHARE_MEDIA channel);

    void onResult(SHARE_MEDIA channel);

    void onError(SHARE_MEDIA channel, Throwable throwable);

    void onCancel(SHARE_MEDIA channel);
}
