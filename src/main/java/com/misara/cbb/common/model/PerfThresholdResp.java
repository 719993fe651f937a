/*
 * Carries a threshold query response: a total record count, an end iterator string and end row, a
 * last-sync time held as a long, and a list of ResourceThreshold entries. Fields stay zero or null
 * until set, and the setter keeps the given list reference.
 */
package com.misara.cbb.common.model;

import java.util.List;

public class PerfThresholdResp {
	private int totalRecords;
	private String endItr;
	private int endRow;
	private long lastSyncTime;
	private List<ResourceThreshold> thresholdData;
	public int getTotalRecords() {
		return totalRecords;
	}
	public String getEndItr() {
		return endItr;
	}
	public int getEndRow() {
		return endRow;
	}
	public long getLastSyncTime() {
		return lastSyncTime;
	}
	public List<ResourceThreshold> getThresholdData() {
		return thresholdData;
	}
	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}
	public void setEndItr(String endItr) {
		this.endItr = endItr;
	}
	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}
	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}
	public void setThresholdData(List<ResourceThreshold> thresholdData) {
		this.thresholdData = thresholdData;
	}
}
