package com.zalrorel.winkchat.model.beans;

/**
 * Base of the reply beans that PostRequest hands to an onCallbackListener; the listener casts it
 * to the bean of the request named by the ResponseType.
 */
public class RCallback {
}
