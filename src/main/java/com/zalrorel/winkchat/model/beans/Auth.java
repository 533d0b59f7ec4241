/*
 * Plain pair of public id and token strings, both null until assigned.
 */
package com.zalrorel.winkchat.model.beans;

public class Auth {
    public String id;
    public String token;
}
