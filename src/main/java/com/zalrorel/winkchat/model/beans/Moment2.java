/*
 * A response holding one Moment.result rather than a list, with an ok string and a description. It
 * is Serializable and extends RCallback.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

public class Moment2 extends RCallback implements Serializable {
    private String ok;
    private Moment.result result;
    // The answer's message when the upload was refused.
    private String description;

    public String getOk() {
        return ok;
    }

    public String getDescription() {
        return description;
    }

    public Moment.result getResult() {
        return result;
    }

    public void setResult(Moment.result result) {
        this.result = result;
    }

}
