package com.zalrorel.winkchat.model.web;

/**
 * An audio file offered through the local upload web page: its path, file name, size in bytes
 * and last-modified time in milliseconds.
 */
public class Mp3Info {
    public String path;
    public String name;
    public long size;
    public long time;
}
