/*
 * Binds one host's JSON, a hostName plus its FTP entries under ftpdetails, ignoring unknown
 * properties; FTPConfig holds a list of these.
 */
package com.misara.cbb.common.cipher.update.sqm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * This class represents the FTP details of a host
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class HostInfo {
	/**
	 * Stays null when the input has no ftpdetails property.
	 */
	private List<FTP> ftpdetails;

	private String hostName;

	public List<FTP> getFtpdetails() {
		return ftpdetails;
	}

	public String getHostName() {
		return hostName;
	}

	public void setFtpdetails(List<FTP> ftpdetails) {
		this.ftpdetails = ftpdetails;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

}
