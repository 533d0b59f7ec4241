/*
 * A reply holding a list of users, handed on as an RCallback.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * Users to meet.
 */
public class UserList extends RCallback {
    public List<User> users;
}
