package com.zalrorel.winkchat.model.http;

import io.reactivex.observers.DefaultObserver;

/**
 * Observer of a file upload that also hears how far the upload is (see UploadFileRequestBody).
 */
public abstract class FileUploadObserver<T> extends DefaultObserver<T> {

    @Override
    public void onNext(T t) {
        onUpLoadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onUpLoadFail(e);
    }

    @Override
    public void onComplete() {
    }

    /**
     * Turns the bytes written so far into a percentage for onProgress.
     */
    public void onProgressChange(long bytesWritten, long contentLength) {
        if (contentLength > 0) {
            onProgress((int) (bytesWritten * 100 / contentLength));
        }
    }

    public abstract void onUpLoadSuccess(T t);

    public abstract void onUpLoadFail(Throwable e);

    public abstract void onProgress(int progress);
}
