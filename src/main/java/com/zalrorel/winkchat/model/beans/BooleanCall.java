/*
 * Extends RCallback with result and ok flags that have getters but no setters here, so both read
 * false until something else sets them.
 */
package com.zalrorel.winkchat.model.beans;

public class BooleanCall extends RCallback {
    private boolean result;
    private boolean ok;

    public boolean isOk() {
        return ok;
    }

    public boolean isResult() {
        return result;
    }
}
