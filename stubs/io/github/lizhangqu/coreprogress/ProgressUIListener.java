/*
 * Stands in for coreprogress's ProgressUIListener (not served), as UploadVideoManager implements
 * it: the same progress, told on Android's main thread.
 */
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;

public abstract class ProgressUIListener extends ProgressListener {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onProgressChanged(final long numBytes, final long totalBytes, final float percent, final float speed) {
        mainHandler.post(() -> onUIProgressChanged(numBytes, totalBytes, percent, speed));
    }

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);
}
