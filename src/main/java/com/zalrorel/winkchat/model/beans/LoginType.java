package com.zalrorel.winkchat.model.beans;

public class LoginType {

	/*
	1:email
	2:phone
	3:facebook
	 */
	public int login_type;
	/**
	 * { image_hash:xx, __type__:v, invitation:v, channel:v, reg_ip:v.1,
	 * reg_dev:"iPhone6", area:v, prompt:v, verify_expire:v, verify_type:v
	 * , interval:v,default_avatar:xx,prompt_type:email/phone/_len }
	 */
	public VerifyCode data;
}
