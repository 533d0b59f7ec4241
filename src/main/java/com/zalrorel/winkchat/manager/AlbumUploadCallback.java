/*
 * Upload result handler that reports to AlbumManager for the current upload path. Both outcomes go
 * through notify methods, which update the entry, inform listeners and start the next queued
 * upload.
 */
package com.zalrorel.winkchat.manager;

import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.model.http.INetObserver;
import com.zalrorel.winkchat.model.http.NetResult;

class AlbumUploadCallback extends NetResult<Media> {

    final AlbumManager albumManager;

    /**
     * The observer goes to NetResult; the manager receives the results.
     */
    AlbumUploadCallback(AlbumManager am, INetObserver netObserver) {
        super(netObserver);
        albumManager=am;
    }

    @Override
    public void onSuccess(Media data) {
        albumManager.notifyUploadSuccess(albumManager.currUploadPath,data);
    }

    @Override
    public boolean onError(int code, Throwable e) {
        super.onError(code, e);
        albumManager.notifyUploadFail(albumManager.currUploadPath);
        return false;
    }
}
