/*
 * Pairs a resource's uniqueid with its threshold values, held as a map from an integer key to an
 * inner map of integer keys to double values.
 */
package com.misara.cbb.common.model;

import java.util.Map;

public class ResourceThreshold {
	private long uniqueid;

	/**
	 * The getter returns this map itself, not a copy.
	 */
	private Map<Integer, Map<Integer, Double>> IndiThresholdValues;

	public long getUniqueid() {
		return uniqueid;
	}

	public Map<Integer, Map<Integer, Double>> getIndiThresholdValues() {
		return IndiThresholdValues;
	}

	public void setUniqueid(long uniqueid) {
		this.uniqueid = uniqueid;
	}

	public void setIndiThresholdValues(Map<Integer, Map<Integer, Double>> indiThresholdValues) {
		IndiThresholdValues = indiThresholdValues;
	}
}
