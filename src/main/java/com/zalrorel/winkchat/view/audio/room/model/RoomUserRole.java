/*
 * Links an integer role value to a user, set through public fields.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import com.zalrorel.winkchat.model.beans.UserInfo;

public class RoomUserRole
{
	public int role;
	public UserInfo user;

	public RoomUserRole () {
	}
}
