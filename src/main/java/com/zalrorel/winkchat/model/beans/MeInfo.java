package com.zalrorel.winkchat.model.beans;

/**
 * Current user's profile counters and assets.
 */
public class MeInfo {
	public String id;// 用户id
	public int uno;// 10001起
	public String name;// 姓名
	public int follow_num;// 关注人数
	public int fans_num;// 粉丝数
	public int tweet_num;// 团购数
	public int album_num;// 玩家集
	public int party_num;// 派对数
	public int coin;// 金币
	public int diamond;// 钻石
	public int task_num;// 任务数量
	public long coinlv;
	public int charmlv;
	public EffectBean effect_map;
	/**
	 * Meaning of the effect ids is given in the comment on this line.
	 */
	public int[] effect;// 证件：例如真人认证,明星,官方认证。id待定（-1:新用户标识图标，0:充值图标）少一个封面飘框
	public Photo photo;// 头像
	public TaskStateBean task_redtip_data;
	public String no;// 用户id
}
