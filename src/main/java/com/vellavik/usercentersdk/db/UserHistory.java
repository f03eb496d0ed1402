/*
 * A mutable holder for one saved-account row, filled through setters. Username and password start
 * as "" rather than null, and the numeric fields start at 0.
 */
package com.vellavik.usercentersdk.db;

/**
 * One row of user_history: a saved account.
 */
public class UserHistory {

	private int id;
	private String username = "";
	private String password = "";
	/**
	 * An int flag, not a boolean, so it holds the number as stored, such as 0 or 1.
	 */
	private int isRandomPassword;
	private long lastLoginTime;
	private int status;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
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
	public int getIsRandomPassword() {
		return isRandomPassword;
	}
	public void setIsRandomPassword(int isRandomPassword) {
		this.isRandomPassword = isRandomPassword;
	}
	public long getLastLoginTime() {
		return lastLoginTime;
	}
	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
