/*
 * Stand-in for platform code: the tenant a signed-in request belongs to.
 */
package com.huawei.cloudsop.common.tokenhelper.token;

public class OMToken {
    private final String projectId;

    private final String domainID;

    OMToken(String projectId, String domainID) {
        this.projectId = projectId;
        this.domainID = domainID;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getDomainID() {
        return domainID;
    }
}
