// Part of the stand-in for the PictureSelector 2.5.x fork (com.luck.picture.lib): receives a pick
// started with forResult(listener), on the main thread.
package com.luck.picture.lib.listener;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public interface OnResultCallbackListener {
    void onResult(List<LocalMedia> result);

    void onCancel();
}
