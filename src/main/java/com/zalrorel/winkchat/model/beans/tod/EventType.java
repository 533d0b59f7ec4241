/*
 * Game event kinds, each bound to an int code from 0 to 7 that getEvent returns and typeOfValue
 * maps back.
 */
package com.zalrorel.winkchat.model.beans.tod;

public enum EventType {
	INVITE(0),
	ACCEPT(1),
	REJECT(2),
	PLAYING(3),
	CLOSE_GAME(4),
	CANCEL_INVITE(5),

	INVITING(6),

	BEINVITING(7);


    private int event;


    EventType(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }


    // Falls back to INVITE when no constant matches
    public EventType typeOfValue(int event) {
        // Scans the constants in order and returns the first with a matching code; for example 3
        // gives PLAYING, while 9 gives INVITE.
        for (int i = 0; i < EventType.values().length; i++) {
            if (event == (EventType.values()[i].getEvent())) {
                return EventType.values()[i];
            }
        }
        return INVITE;
    }
}
