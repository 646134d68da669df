/*
 * Holds one login reply. UserManagerImpl.userLogin fills the outcome and the account's figures
 * from the JSON, and the caller adds the name and password it sent, because the reply does not
 * carry them.
 */
package com.norribex.meterbox.ildm.network.entity;

/**
 * A user as the server answers a login: the outcome and, on success, the account's figures.
 */
public class UserInfo {
	/** 1 means success, any other value a failure. */
	private int returnParams;
	private String userName;
	private String userPassword;
	/** Bytes the user's synced records take on the server. */
	private String userSpace;
	/** Share of the user's quota those records take, in percent. */
	private double spacePercent;
	/**
	 * This and userEmail are empty text, not null, when the reply leaves them out, because they
	 * are read with optString.
	 */
	private String meterType;
	private String userEmail;

	/**
	 * Also 0 when the request itself failed, so 0 covers both an unknown name and no answer from
	 * the server.
	 */
	public int getReturnParams() {
		return returnParams;
	}

	public void setReturnParams(int returnParams) {
		this.returnParams = returnParams;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserSpace() {
		return userSpace;
	}

	public void setUserSpace(String userSpace) {
		this.userSpace = userSpace;
	}

	public double getSpacePercent() {
		return spacePercent;
	}

	public void setSpacePercent(double spacePercent) {
		this.spacePercent = spacePercent;
	}

	public String getMeterType() {
		return meterType;
	}

	public void setMeterType(String meterType) {
		this.meterType = meterType;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
}
