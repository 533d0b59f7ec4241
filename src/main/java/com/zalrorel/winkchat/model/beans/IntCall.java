/*
 * Only getters exist and nothing here assigns ok or result, so they read false and 0 unless filled
 * from outside.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * int 返回调用结果类
 */
public class IntCall extends RCallback {
	private boolean ok;
	private int result;

	public boolean isOk() {
		return ok;
	}

	public int getResult() {
		return result;
	}
}
