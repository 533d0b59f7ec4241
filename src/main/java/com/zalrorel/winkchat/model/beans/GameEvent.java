/*
 * Carries one game event: a command string, match, channel and round ids, user ids, a countdown,
 * question ids, ready flags, scores and a messageType. It is Parcelable, so the Parcel constructor
 * and writeToParcel must name the same fields in the same order. toString hands the whole object
 * to the project's Gson class.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrorel.winkchat.gson.Gson;

public class GameEvent implements Parcelable {

	public String command;
	public long random_id;// 随机组局号
	public long channel_id;
	public long round_id;// 当前轮次
	public String inviter_id;// 邀请人id
	public int timeout;// 当前轮的操作倒计时
	public int tod_id;// 邀请类型
	public int[] question_id;// 问题id列表
	public String user_id;
	public int num;

	public String next_dealer;
	public boolean self_ready;// 自己准备
	public boolean peer_ready;// 对方准备
	public int self_score;
	public int peer_score;
	public String proposal;
	public int agree_id;

	public int rest_times;// 剩余挑战次数
	public int peer_finger;// 对方选中的手指数

	public int messageType;// 1:开始轰趴 2：准备游戏 3：开始游戏 4：挑战游戏

	public GameEvent() {
	}

	/**
	 * Reads the twelve parcelled fields in exactly the order writeToParcel writes them; a field
	 * added on one side must go at the same position on the other, or every later read is
	 * misaligned.
	 */
	protected GameEvent(Parcel in) {
		command = in.readString();
		random_id = in.readLong();
		channel_id = in.readLong();
		round_id = in.readLong();
		inviter_id = in.readString();
		timeout = in.readInt();
		tod_id = in.readInt();
		question_id = in.createIntArray();
		user_id = in.readString();
		num = in.readInt();
		next_dealer = in.readString();
		messageType = in.readInt();
	}

	public static final Creator<GameEvent> CREATOR = new Creator<GameEvent>() {
		@Override
		public GameEvent createFromParcel(Parcel in) {
			return new GameEvent(in);
		}

		@Override
		public GameEvent[] newArray(int size) {
			return new GameEvent[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(command);
		parcel.writeLong(random_id);
		parcel.writeLong(channel_id);
		parcel.writeLong(round_id);
		parcel.writeString(inviter_id);
		parcel.writeInt(timeout);
		parcel.writeInt(tod_id);
		parcel.writeIntArray(question_id);
		parcel.writeString(user_id);
		parcel.writeInt(num);
		parcel.writeString(next_dealer);
		parcel.writeInt(messageType);
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
