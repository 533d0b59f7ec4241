/*
 * One gift from one sender to one recipient, with hit data; equality compares getId.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;
import java.util.LinkedList;

public class GiftInfo implements Serializable {

	public User from, to;// 赠送人、赠送的对象
	public int gift_id, amount;// 礼物id、礼物数量
	public String hit_id, random_id;
	public int hits;
	public boolean all;
	public LinkedList<Integer> hitsList = new LinkedList<Integer>();

	@Override
	public boolean equals(Object o) {
		if (o instanceof GiftInfo) {
			GiftInfo info = (GiftInfo) o;
			return getId().equals(info.getId());
		}
		return false;
	}

	/**
	 * Plain string concatenation: recipient id "u1" and hit_id "h9" give "u1h9". A null to throws
	 * NullPointerException.
	 */
	public String getId() {
		return to.getId() + hit_id;
	}
}
