/*
 * Holds one audio room's state, such as counters, the owner id, roles, seats, waiters, background,
 * games, pk and the vip seat. Most fields are public, and the lists are reached through getters
 * and setters. The vip seat checks build on one another: isViceSeat needs a vip_seat with expire
 * above zero, and isViceSeatOpen also needs its state flag set. getMicrList reads the stored
 * seats, pads that list and returns its inner seats. The nested classes only carry box and prize
 * values.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import com.zalrorel.winkchat.chatRoom.bean.MicrListBean;
import com.zalrorel.winkchat.model.beans.Photo;
import com.zalrorel.winkchat.model.beans.TurnTable;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.beans.ViceSeatStatus;

import java.util.ArrayList;
import java.util.List;

public class RoomData
{
	public int open_at;

	public int onlines;

	public String master_id;

	private List<RoomUserRole> roles;

	public int seq;

	public TurnTable tb;

	public ViceSeatStatus vip_seat;

	public boolean isViceSeatOpen () {
		return vip_seat != null && vip_seat.state && isViceSeat ();
	}

	public long getEffectid()
	{
		return vip_seat.effectid;
	}

	public int mode;

	private List<MicrListBean> seats;

	private List<UserInfo> waiters;

	private Photo bg;

	public LudoGame ludo;

	public RoomPk pk;

	public boolean silent;
	public boolean miccharm;

	public Photo getBg ()
	{
		return bg;
	}

	public void setBg (Photo bg)
	{
		this.bg = bg;
	}

	public List<RoomUserRole> getRoles ()
	{
		return roles;
	}

	public void setRoles (List<RoomUserRole> roles)
	{
		this.roles = roles;
	}

	public boolean isViceSeat () {
		return vip_seat != null && vip_seat.getExpire ()>0;
	}

	public List<MicrListBean> getSeats ()
	{
		return seats;
	}

	public void setSeats (List<MicrListBean> seats)
	{
		this.seats = seats;
	}

	public List<UserInfo> getWaiters ()
	{
		return waiters;
	}

	public void setWaiters (List<UserInfo> waiters)
	{
		this.waiters = waiters;
	}

	/**
	 * Adds empty seats to the stored list itself until it holds 10, so the padding persists and
	 * seats must not be null. For example, 3 seats become 10, and indexes 1 to 8 go into a new
	 * list of 8. With 12 stored seats, none are added and 10 are returned.
	 */
	public List<MicrListBean> getMicrList () {
		ArrayList<MicrListBean> data = new ArrayList<> ();
		// pad the seat list up to 10 empty seats
		while (seats.size () < 10) {
			MicrListBean micrListBean = new MicrListBean ();
			micrListBean.user = null;
			micrListBean.locked = false;
			micrListBean.muted = 0;
			micrListBean.tag_id = 0;
			micrListBean.charm = 0;
			seats.add (micrListBean);
		}
		// the first and the last seat are left out
		for (int i = 1; i < seats.size () - 1; i++) {
			data.add (seats.get (i));
		}
		return data;
	}



	/**
	 * Box list with a number; the nested box types only hold values.
	 */
	public static class RoomBoxBean
	{
		public List<RoomBoxListBean> boxes;
		public int no;
	}

	public static class RoomBoxListBean
	{
		public int no;

		public int timeout;

		public int status;

		public BoxPrizeBean prize;
	}

	public static class BoxPrizeBean
	{
		public int coin;
		public int gift_id;
	}
}
