/*
 * Mutable per-item state for one album entry: its Media, its position, a deleted flag and upload
 * progress and status flags.
 */
package com.zalrorel.winkchat.model.beans;

public class AlbumWrapper {
    public int position = 0;
    public boolean isDeleted = false;
    public Media media;
    public int type;
    public String uploadPath;
    public int uploadProgress;
    public boolean isUploading;
    public boolean waitUpload;
    public boolean uploadFail;
    public boolean isSelected;
}
