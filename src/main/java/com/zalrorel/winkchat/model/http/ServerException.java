/*
 * Carries a server-side failure message, such as a response's description.
 */
package com.zalrorel.winkchat.model.http;

public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }

}
