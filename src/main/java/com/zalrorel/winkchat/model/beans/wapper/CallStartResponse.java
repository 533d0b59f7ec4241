package com.zalrorel.winkchat.model.beans.wapper;

/**
 * Reply to starting a call; the app reads none of its fields.
 */
public class CallStartResponse {
}
