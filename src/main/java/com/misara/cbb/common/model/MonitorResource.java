/*
 * Plain data holder for a monitored element: its device IP, NE ID and role, plus sets of interface
 * long IDs and interface names. The accessors store and return the given references directly, with
 * no copying or validation, so callers share the sets with this object.
 */
package com.misara.cbb.common.model;

import java.util.Set;

public class MonitorResource {
    private String devIP;
    private String neID;
    private String neRole;
    private Set<String> ifLongids;
    private Set<String> ifNames;

    public String getDevIP() {
        return devIP;
    }

    public Set<String> getIfNames() {
        return ifNames;
    }

    public Set<String> getIfLongids() {
        return ifLongids;
    }

    public String getNeID() {
        return neID;
    }

    public String getNeRole() {
        return neRole;
    }

    public void setDevIP(String devIP) {
        this.devIP = devIP;
    }

    public void setIfNames(Set<String> ifNames) {
        this.ifNames = ifNames;
    }

    public void setIfLongids(Set<String> ifLongids) {
        this.ifLongids = ifLongids;
    }

    public void setNeID(String neID) {
        this.neID = neID;
    }

    public void setNeRole(String neRole) {
        this.neRole = neRole;
    }
}
