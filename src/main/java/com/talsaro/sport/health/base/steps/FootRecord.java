/*
 * Holds one walking segment: its start and end times in epoch seconds, step count, activity type,
 * run id, upload status and database row id. Records sort by start time and then by end time, and
 * copy builds a fresh record with the core fields for saving again.
 */
package com.talsaro.sport.health.base.steps;

import com.talsaro.sport.health.base.entity.run.info.ActivityType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class FootRecord implements Cloneable, Comparable {
	/**
	 * Stored times are seconds, so toString multiplies them by 1000 before formatting.
	 */
	private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd hh:mm:ss");

	private long endTime;
	private int runId;
	private long startTime;
	private int  rowId;
	private long steps;
	private float calorie;
	private ActivityType footTypeValue = ActivityType.still;
	private int status;

	/**
	 * Set when the record is read from the database, so that status updates go back to the same
	 * daily table.
	 */
	public String tableName = null;//此条footRecord所在的表名

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public int compareTo(Object o) {
		return compareByTime((FootRecord) o);
	}

	public long getEndTime() {
		return endTime;
	}

	public ActivityType getFootType() {
		return footTypeValue;
	}

	public long getSteps() {
		return steps;
	}

	public int getRunId() {
		return runId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setFootType(ActivityType footType) {
		this.footTypeValue = footType;
	}

	public void setRunId(int runId) {
		this.runId = runId;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public String toString() {
		return "[(" + dateTimeFormat.format(startTime * 1000L) + "--" + dateTimeFormat.format(endTime * 1000L) + "), "
		       + footTypeValue + ", measure=" + steps + ", runnerId=" + runId + ",costTime=" + (endTime-startTime)
		       + " status=" + status + "]";
	}

	/**
	 * Carries over only start, end, type, steps and run id. Status, row id, calorie and tableName
	 * stay at their defaults, so status is 0.
	 */
	public FootRecord copy() {
		FootRecord record = new FootRecord();
		record.setStartTime(startTime);
		record.setEndTime(endTime);
		record.setFootType(footTypeValue);
		record.setSteps(steps);
		record.setRunId(runId);
		return record;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	/**
	 * equals is not overridden here, so the first test matches only the same object. Otherwise
	 * start time decides and end time breaks ties: start 100 and end 200 against start 100 and end
	 * 150 gives 1.
	 */
	public int compareByTime(FootRecord baseFootRecord) {
		if (this.equals(baseFootRecord))
			return 0;

		if (this.startTime > baseFootRecord.startTime)
			return 1;
		if (this.startTime < baseFootRecord.startTime)
			return -1;

		if (this.endTime > baseFootRecord.endTime)
			return 1;
		if (this.endTime < baseFootRecord.endTime)
			return -1;

		return 0;
	}

	public void setSteps(long steps) {
		this.steps = steps;
	}

}
