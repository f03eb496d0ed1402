/*
 * A mutable holder for one account in the history list. Username and password start as "" rather
 * than null, so reading them before any set gives "".
 */
package com.vellavik.usercentersdk.platform;

/**
 * A saved account of the login history list.
 */
public class UserBean {

	private String username = "";
	private String password = "";
	private long loginTime;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
}
