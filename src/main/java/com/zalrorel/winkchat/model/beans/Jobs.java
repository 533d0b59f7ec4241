/*
 * Wraps a list of JobBean under datas; the list stays null until set.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class Jobs {

	private List<JobBean> datas;

	public List<JobBean> getDatas() {
		return datas;
	}

	public void setDatas(List<JobBean> datas) {
		this.datas = datas;
	}
}
