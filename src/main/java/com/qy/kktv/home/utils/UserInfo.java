/*
 * Plain holder for a user's id, nickname and avatar URL, with no checks on any value.
 */
package com.qy.kktv.home.utils;

/**
 * 用于保存用户信息的类
 */
public class UserInfo
{
	private String userId;//用户id
	private String nickname;//用户的昵称
	private String headImgUrl;//用户头像链接

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * The Userid accessor pair reads and writes the userId field.
	 */
	public String getUserid() {
		return userId;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUserid(String userId) {
		this.userId = userId;
	}
}
