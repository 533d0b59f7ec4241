/*
 * Game event message made of a round id, an event type and a body. round_id is left at 0 by the
 * constructor. toString serializes the whole object to JSON with Gson.
 */
package com.zalrorel.winkchat.model.beans.tod;

import com.zalrorel.winkchat.gson.Gson;

public class TodEvent {
	public int round_id;
	public EventType eventType;
	public EventBody body;
	

	public TodEvent(EventType eventType, EventBody body) {
		super();
		this.eventType = eventType;
		this.body = body;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
