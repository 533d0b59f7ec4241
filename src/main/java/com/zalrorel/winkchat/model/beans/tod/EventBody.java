/*
 * Mutable payload of a game event: a rotate result, flags, a timeout, an action code and an id
 * array.
 */
package com.zalrorel.winkchat.model.beans.tod;

public class EventBody {
	public int rotateResult;
	public boolean isMeRotate;
	public int timeout;
	public int action;
	public int[] ids;
}
