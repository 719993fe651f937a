/*
 * Holds one FTP entry as a Jackson-bound bean. Every private field has a plain getter and setter,
 * and unknown JSON properties are skipped instead of failing the read. HostInfo groups these
 * entries per host.
 */
package com.misara.cbb.common.cipher.update.sqm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class represents the FTP configuration
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FTP {
	private String servername;

	private String ftpName;

	private String ftpEncP;

	/**
	 * Stored apart from ftpEncP; nothing in this class compares the two values.
	 */
	private String confirmftpEncP;

	private String ftpHomeDir;

	private String ftpWorkDir;

	/**
	 * Kept as a String rather than a boolean; input that never sets it reads back as "true".
	 */
	private String isOSUser = "true";

	private String ftpServerAddress;

	/**
	 * A primitive int, so input without this property leaves 0.
	 */
	private int ftpAccountType;

	public String getServername() {
		return servername;
	}

	public String getFtpName() {
		return ftpName;
	}

	public String getFtpEncP() {
		return ftpEncP;
	}

	public String getConfirmftpEncP() {
		return confirmftpEncP;
	}

	public String getFtpHomeDir() {
		return ftpHomeDir;
	}

	public String getFtpWorkDir() {
		return ftpWorkDir;
	}

	public String getIsOSUser() {
		return isOSUser;
	}

	public String getFtpServerAddress() {
		return ftpServerAddress;
	}

	public int getFtpAccountType() {
		return ftpAccountType;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public void setFtpName(String ftpName) {
		this.ftpName = ftpName;
	}

	public void setFtpEncP(String ftpEncP) {
		this.ftpEncP = ftpEncP;
	}

	public void setConfirmftpEncP(String confirmftpEncP) {
		this.confirmftpEncP = confirmftpEncP;
	}

	public void setFtpHomeDir(String ftpHomeDir) {
		this.ftpHomeDir = ftpHomeDir;
	}

	public void setFtpWorkDir(String ftpWorkDir) {
		this.ftpWorkDir = ftpWorkDir;
	}

	public void setIsOSUser(String isOSUser) {
		this.isOSUser = isOSUser;
	}

	public void setFtpServerAddress(String ftpServerAddress) {
		this.ftpServerAddress = ftpServerAddress;
	}

	public void setFtpAccountType(int ftpAccountType) {
		this.ftpAccountType = ftpAccountType;
	}

}
