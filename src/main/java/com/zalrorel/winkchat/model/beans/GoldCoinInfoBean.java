/*
 * A private-field record with getters and setters for one coin entry: text, income, time, balance,
 * type, display type, linked received-gift info and two extra long values.
 */
package com.zalrorel.winkchat.model.beans;

public class GoldCoinInfoBean {

	private int id;
	private String text;
	private int income;
	private int time;
	/**
	 * balance is a long while income and time are int, so only the balance can hold values past
	 * the int range.
	 */
	private long balance;
	private String type;
	/**
	 * show_type is an int kept apart from the string type; neither is interpreted here.
	 */
	private int show_type;
	private ReceiveGiftInfoBean giftInfo;
	private long arg1;
	private long arg2;


	public long getBalance() {
		return balance;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public int getShow_type() {
		return show_type;
	}

	public void setShow_type(int show_type) {
		this.show_type = show_type;
	}

	public ReceiveGiftInfoBean getGiftInfo() {
		return giftInfo;
	}

	public void setGiftInfo(ReceiveGiftInfoBean giftInfo) {
		this.giftInfo = giftInfo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIncome() {
		return income;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setArg2(long arg2) {
		this.arg2 = arg2;
	}

	public long getArg2() {
		return arg2;
	}

	public long getArg1() {
		return arg1;
	}

	public void setArg1(long arg1) {
		this.arg1 = arg1;
	}
}
