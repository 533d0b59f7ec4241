/*
 * Generic response envelope: success flag, description, error code and a typed result payload.
 */
package com.zalrorel.winkchat.model.beans;

public class NetBean<T> {
    public boolean ok;
    public String description;
    public int error_code;
    public T result;
}
