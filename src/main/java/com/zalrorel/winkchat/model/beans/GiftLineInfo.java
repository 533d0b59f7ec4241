/*
 * Holds one gift send that may target several users and splits it into per-recipient GiftInfo
 * records.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftLineInfo implements Serializable {

	public String hit_id, action, random_id;
	public boolean all;
	public int amount, hits, gift_id;

	public User from;
	public ArrayList<User> tos;
	public ArrayList<User> to;// 接受礼物列表

	/**
	 * 礼物队列
	 */
	public ArrayList<GiftInfo> toGiftList() {
		ArrayList<GiftInfo> giftInfos = new ArrayList<>();
		if (null != to && to.size() > 0) {
			GiftInfo giftInfo;
			for (User toUser : to) {
				giftInfo = new GiftInfo();
				giftInfo.from = from;
				giftInfo.to = toUser;
				giftInfo.random_id = random_id;
				giftInfo.gift_id = gift_id;
				giftInfo.hits = hits;
				giftInfo.hit_id = hit_id;
				giftInfo.all = all;
				giftInfo.amount = amount;
				giftInfos.add(giftInfo);
			}
		}
		return giftInfos;
	}
}
