/*
 * Carries one log between the screens and MeterboxDBHelper, which stores each field in the LogInfo
 * column of the same name and reads them back in selectLogInfo.
 */
package com.norribex.meterbox.ildm.sqlite;

/**
 * One row of the LogInfo table: a saved measurement log. MeterboxDBHelper gives it its uuid.
 */
public class LogInfo {
	private String projectName;
	/**
	 * Shown as the title of the full-image view; kept as text, not parsed.
	 */
	private String startTime;
	/**
	 * Shown under the full image.
	 */
	private String remarks;
	/** Null or empty for a log saved with no user logged in. */
	private String userName;
	private String meterType;
	/**
	 * Stored and read back as given.
	 */
	private int flag;
	/** Per user, one above the user's highest group when saved. */
	private int groupNum;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMeterType() {
		return meterType;
	}

	public void setMeterType(String meterType) {
		this.meterType = meterType;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Pairs with MeterboxDBHelper.getMaxLogGroup: when the user's highest group is 4, the next log
	 * is saved with 5.
	 */
	public int getGroupNum() {
		return groupNum;
	}

	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}
}
