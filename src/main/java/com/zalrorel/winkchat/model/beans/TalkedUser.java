/*
 * Pairs an id string with that user's info.
 */
package com.zalrorel.winkchat.model.beans;

public class TalkedUser {

	public String id;
    public UserInfo user;
}
