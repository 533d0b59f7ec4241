/*
 * Serializable holder for an award's int type, int amount and scene string.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

public class AwardMsg implements Serializable {
    public int type;
    public int amount;
    public String scene;
}
