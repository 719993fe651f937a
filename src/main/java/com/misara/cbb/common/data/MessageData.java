/*
 * Carries one batch of collected data as a table, with heads as column names and contents as
 * Object[] rows. The batch also has a collection time, a period, flow and operator ids and a
 * database name. Any resourceSpec marks it as resource data, and inventorySpec counts only while
 * resourceSpec is null. Java serialization writes both lists, so every head and row value must be
 * serializable too.
 */
package com.misara.cbb.common.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * interface data model, every metric add to the heads, and then add the values to contents
 */
public class MessageData implements Serializable {

	private static final long serialVersionUID = 9152673447620406384L;

	private Object resourceSpec = null;
	private Object inventorySpec = null;

	private long collectionTime;
	private int period;
	private int flowId = 0;
	private int operatorId = 0;
	/**
	 * Empty means the default database that getDbName supplies.
	 */
	private String dbName = "";

	private List<Object> heads = new ArrayList<Object>();
	/**
	 * Row length and order are not checked against heads; the caller keeps them aligned.
	 */
	private List<Object[]> contents = new ArrayList<Object[]>();

	/**
	 * Keeps the caller's list object itself, so later appendHead calls also change that list.
	 */
	public void setHeads(List<Object> heads) {
		this.heads = heads;
	}

	/**
	 * Unlike the List overload this appends: heads [a] plus {b, c} gives [a, b, c].
	 */
	public void setHeads(Object[] heads) {
		for (Object obj : heads) {
			this.heads.add(obj);
		}
	}

	public void appendHeads(List<String> heads) {
		this.heads.addAll(heads);
	}

	public void appendHead(String head) {
		heads.add(head);
	}

	public void appendContent(Object[] content) {
		contents.add(content);
	}

	public boolean isResourceData() {
		return resourceSpec != null;
	}

	public boolean isInventoryData() {
		// With both specs set, isResourceData is true and this is false.
		return (resourceSpec == null && inventorySpec != null);
	}

	public String getDbName() {
		// A new object, or one given setDbName(""), reports "utrafficdb".
		if (dbName.isEmpty()) {
			return "utrafficdb";
		}
		return dbName;
	}

	/**
	 * Joins heads with commas and drops the trailing one: [time, cpu] gives "time,cpu", no heads
	 * gives "", a null head prints "null".
	 */
	public String headToString() {
		StringBuilder strcolName = new StringBuilder(1000);
		for (Object obj : heads) {
			strcolName.append(obj + ",");
		}
		if (strcolName.length() > 0) {
			strcolName.deleteCharAt(strcolName.length() - 1);
		}
		return strcolName.toString();
	}

	@Override
	public String toString() {
		// contents is not included.
		return "MessageData(resourceSpec=" + this.getResourceSpec() + ", inventorySpec=" + this.getInventorySpec()
				+ ", collectionTime=" + this.getCollectionTime() + ", period=" + this.getPeriod() + ", flowId="
				+ this.getFlowId() + ", operatorId=" + this.getOperatorId() + ", dbName=" + this.getDbName()
				+ ", heads=" + this.getHeads() + ")";
	}

	public Object getResourceSpec() {
		return this.resourceSpec;
	}

	public void setResourceSpec(Object resourceSpec) {
		this.resourceSpec = resourceSpec;
	}

	public Object getInventorySpec() {
		return this.inventorySpec;
	}

	public void setInventorySpec(Object inventorySpec) {
		this.inventorySpec = inventorySpec;
	}

	public long getCollectionTime() {
		return this.collectionTime;
	}

	public void setCollectionTime(long collectionTime) {
		this.collectionTime = collectionTime;
	}

	public int getPeriod() {
		return this.period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getFlowId() {
		return this.flowId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getOperatorId() {
		return this.operatorId;
	}

	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * Returns the live list, so changes through it affect this object.
	 */
	public List<Object> getHeads() {
		return this.heads;
	}

	public List<Object[]> getContents() {
		return this.contents;
	}

	public void setContents(List<Object[]> contents) {
		this.contents = contents;
	}
}
