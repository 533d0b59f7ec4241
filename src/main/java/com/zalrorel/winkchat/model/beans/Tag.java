/*
 * Serializable tag with a numeric id and a word.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

public class Tag implements Serializable {

    public long id;
    public String word;

    public long getId() {
        return id;
    }

    public String getWord() {
        // Never returns null: a missing word reads as an empty string, while toString still prints
        // null.
        if (word == null) {
            return "";
        }
        return word;
    }

    @Override
    public String toString() {
        return "Tag{id=" + id + ", word='" + word + "'}";
    }
}
