/*
 * User name update result: status flag, user id and the name.
 */
package com.zalrorel.winkchat.model.beans;

public class UpdateUserName {
    public boolean status;
    public String user_id;
    public String name;
}
