/*
 * Minimal user reference holding an id and a name.
 */
package com.zalrorel.winkchat.model.beans;

public class TinyFamilyUser {

    public String user_id;
    public String name;

}
