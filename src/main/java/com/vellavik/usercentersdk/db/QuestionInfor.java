/*
 * Holds one customer-service question as DBManager writes it to and reads it from the
 * customer_service table.
 */
package com.vellavik.usercentersdk.db;

public class QuestionInfor {
	
	private int id;
	/**
	 * Name and content default to empty strings, so an unset one is bound as "" rather than null
	 * when saved.
	 */
	private String questionNameString = "";
	private String questionContent = "";
	/**
	 * Stored in the submittime column; findQuestionInfor sorts on it, newest first.
	 */
	private long questionLoginTime;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getQuestionNameString() {
		return questionNameString;
	}
	public void setQuestionNameString(String questionNameString) {
		this.questionNameString = questionNameString;
	}
	public String getQuestionContent() {
		return questionContent;
	}
	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}
	public long getQuestionLoginTime() {
		return questionLoginTime;
	}
	public void setQuestionLoginTime(long questionLoginTime) {
		this.questionLoginTime = questionLoginTime;
	}
	
	
}
