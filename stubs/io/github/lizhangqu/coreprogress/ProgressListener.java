/*
 * Stands in for coreprogress's ProgressListener (not served), as AlbumManager implements it: told
 * on the writing thread how much of a request body has been sent.
 */
package io.github.lizhangqu.coreprogress;

public abstract class ProgressListener {

    /**
     * @param numBytes   bytes sent so far
     * @param totalBytes the body's length, -1 when unknown
     * @param percent    numBytes / totalBytes, from 0 to 1 (0 when the length is unknown)
     * @param speed      bytes per second since the body started
     */
    public abstract void onProgressChanged(long numBytes, long totalBytes, float percent, float speed);
}
