package com.zalrorel.winkchat.listener;

/**
 * Receives download progress updates and the finish or failure outcome.
 */
public interface DownloadListener {
    /**
     * 更新进度
     *
     * @param progress 当前进度
     */
    void onProgress(float progress);

    /**
     * 下载完成
     */
    void onFinish();

    /**
     * 下载失败
     */
    void onFailed(Exception e);
}
