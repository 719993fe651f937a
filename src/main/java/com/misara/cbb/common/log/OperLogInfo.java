/*
 * Carries one audit log record that OperationLogUtils fills from a request and serializes to JSON
 * for posting. Unknown properties are ignored when reading one back.
 */
package com.misara.cbb.common.log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OperLogInfo {
	private String operation;
	/**
	 * Holds LogResult.getValue text, such as SUCCESSFUL or FAILURE, when the record is built by
	 * OperationLogUtils.writeLogString.
	 */
	private String result;
	private String detail;
	private String level;
	private String userId;
	/**
	 * Epoch milliseconds, which writeLogString takes from System.currentTimeMillis when it builds
	 * the record.
	 */
	private long dateTime;
	private String source;
	/**
	 * Filled with the caller's login address taken from the HTTP request.
	 */
	private String terminal;
	private String targetObj;
	/**
	 * When non-null, writeLog sends it with domainId as the x-user-project and x-user-domain
	 * headers; both come from the request's token, if there is one.
	 */
	private String projectId;
	private String domainId;
	
	public String getOperation() {
		return operation;
	}
	
	public String getResult() {
		return result;
	}
	
	public String getDetail() {
		return detail;
	}
	
	public String getLevel() {
		return level;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public long getDateTime() {
		return dateTime;
	}
	
	public String getSource() {
		return source;
	}
	
	public String getTerminal() {
		return terminal;
	}
	
	public String getTargetObj() {
		return targetObj;
	}
	
	public String getProjectId() {
		return projectId;
	}
	
	public String getDomainId() {
		return domainId;
	}
	
	public void setOperation(String operation) {
		this.operation = operation;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public void setLevel(String level) {
		this.level = level;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	
	public void setTargetObj(String targetObj) {
		this.targetObj = targetObj;
	}
	
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	
	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}
}
