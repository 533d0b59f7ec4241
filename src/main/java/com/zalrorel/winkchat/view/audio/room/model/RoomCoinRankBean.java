/*
 * Pairs a user with an integer coin amount, a plain data holder.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import com.zalrorel.winkchat.model.beans.UserInfo;

public class RoomCoinRankBean
{
	public int coin;
	public UserInfo user;
}
