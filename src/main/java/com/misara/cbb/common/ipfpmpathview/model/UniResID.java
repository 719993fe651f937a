/*
 * Holds the identifying fields of a managed resource as a Jackson-bound bean, and unknown JSON
 * properties are skipped when reading one. Equality and hashing both cover all five fields with
 * null-safe comparison, so two instances match only when every field matches.
 */
package com.misara.cbb.common.ipfpmpathview.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UniResID {
	private String strFDN;
	private String strMOC;
	private int neID;
	
	/**
	 * Starts as an empty string rather than null, so a fresh instance and one whose serial number
	 * was set to null compare unequal.
	 */
	private String poSerialNum ="";
	/**
	 * List equality is element by element in order, and it relies on NameAndValueString's own
	 * equals and hashCode.
	 */
	private List<NameAndValueString> poExtendPara =null;
	
	/**
	 * Uses the same fields as equals, so equal instances hash alike. Changing any field after the
	 * object is placed in a hash-based collection leaves it unfindable there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.neID;
		result = prime * result + ((this.poExtendPara == null) ? 0 : this.poExtendPara.hashCode());
		result = prime * result + ((this.poSerialNum == null) ? 0 : this.poSerialNum.hashCode());
		result = prime * result + ((this.strFDN == null) ? 0 : this.strFDN.hashCode());
		result = prime * result + ((this.strMOC == null) ? 0 : strMOC.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		UniResID other = (UniResID) obj;
		if (this.neID != other.neID) {
			return false;
		}
		if (this.poExtendPara == null) {
			if (other.poExtendPara != null) {
				return false;
			}
		} else if (!this.poExtendPara.equals(other.poExtendPara)) {
			return false;
		}
		if (this.poSerialNum == null) {
			if (other.poSerialNum != null) {
				return false;
			}
		} else if (!this.poSerialNum.equals(other.poSerialNum)) {
			return false;
		}
		if (this.strFDN == null) {
			if (other.strFDN != null) {
				return false;
			}
		} else if (!this.strFDN.equals(other.strFDN)) {
			return false;
		}
		if (this.strMOC == null) {
			if (other.strMOC != null) {
				return false;
			}
		} else if (!this.strMOC.equals(other.strMOC)) {
			return false;
		}
		return true;
	}
	
	public String getStrFDN() {
		return strFDN;
	}
	
	public String getStrMOC() {
		return strMOC;
	}
	
	public int getNeID() {
		return neID;
	}
	
	public String getPoSerialNum() {
		return poSerialNum;
	}
	
	public List<NameAndValueString> getPoExtendPara() {
		return poExtendPara;
	}
	
	public void setStrFDN(String strFDN) {
		this.strFDN = strFDN;
	}
	
	public void setStrMOC(String strMOC) {
		this.strMOC = strMOC;
	}
	
	public void setNeID(int neID) {
		this.neID = neID;
	}
	
	public void setPoSerialNum(String poSerialNum) {
		this.poSerialNum = poSerialNum;
	}
	
	public void setPoExtendPara(List<NameAndValueString> poExtendPara) {
		this.poExtendPara = poExtendPara;
	}
}
