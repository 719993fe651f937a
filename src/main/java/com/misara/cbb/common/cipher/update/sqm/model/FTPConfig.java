package com.misara.cbb.common.cipher.update.sqm.model;

import java.util.List;

/**
 * This class represents the FTP configuration of all hosts
 * 
 */
public class FTPConfig {

	/**
	 * One entry per host. The list is null until set and is stored without copying.
	 */
	private  List<HostInfo> hostInfoLst;

	public List<HostInfo> getHostInfoLst() {
		return hostInfoLst;
	}

	public void setHostInfoLst(List<HostInfo> hostInfoLst) {
		this.hostInfoLst = hostInfoLst;
	}
	
}
