/*
 * Pairs an Android View with an int angle.
 */
package com.zalrorel.winkchat.model.beans;

import android.view.View;

public class LeidaBean {
	public View view;
	public int angle;

	public LeidaBean(View view, int angle) {
		this.view = view;
		this.angle = angle;
	}
}
