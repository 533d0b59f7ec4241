/*
 * Generic wrapper pairing a value with a selection flag, false by default, and a progress integer.
 */
package com.zalrorel.winkchat.model.beans;

public class SelectBean<T> {
    public boolean isSelect = false;

    public T t;
    public int progress;

    public SelectBean() {
    }

    public SelectBean(boolean isSelect, T t) {
        this.isSelect = isSelect;
        this.t = t;
    }
}
