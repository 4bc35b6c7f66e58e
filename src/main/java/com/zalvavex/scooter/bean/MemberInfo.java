/*
 * Plain holder of seven string profile fields, all null until set. Id, nick, avatar and sex have
 * getters and setters, while age, introduce and distance have setters only, so this class alone
 * cannot read them back.
 */
package com.zalvavex.scooter.bean;

public class MemberInfo {
	private String id;
	private String nick;
	private String avatar;
	private String sex;
	private String age;
	private String introduce;
	private String distance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
