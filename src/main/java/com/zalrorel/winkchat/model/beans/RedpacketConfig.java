/*
 * Red packet settings holding two cover photos.
 */
package com.zalrorel.winkchat.model.beans;

public class RedpacketConfig {
	public Photo cover1;
	public Photo cover2;
}
