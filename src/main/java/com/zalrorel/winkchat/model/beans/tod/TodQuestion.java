/*
 * Holder for a question's numeric id and its subject text.
 */
package com.zalrorel.winkchat.model.beans.tod;

public class TodQuestion {
	public int id;
	public String subject;
}
