/*
 * Holds the parameters of a certificate query: a service ID, a last label, a certificate type and
 * an update time, read and written through plain getters and setters. Unknown JSON fields are
 * ignored when it is read.
 */
package com.misara.cbb.common.ssl.cert.snb.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 查询证书请求参数
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryServiceCert
{
    /**
     * 服务ID
     */
    private String serviceId;
    
    /**
     * 上次更新标识
     */
    private String lastLabel;
    
    /**
     * 证书类型
     */
    private String certType;
    
    /**
     * 本次请求更新时间
     */
    private Long updateTime;
    
    /**
     * Sets only the service ID, so lastLabel, certType and updateTime stay null until their
     * setters are called.
     */
    public QueryServiceCert(String serviceId) {
        this.serviceId = serviceId;
    }
    
    /**
     * updateTime is not taken here and stays null until setUpdateTime is called.
     */
    public QueryServiceCert(String serviceId, String lastLabel, String certType) {
        this.serviceId = serviceId;
        this.lastLabel = lastLabel;
        this.certType = certType;
    }

    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }

    public void setLastLabel(String lastLabel)
    {
        this.lastLabel = lastLabel;
    }

    public void setCertType(String certType)
    {
        this.certType = certType;
    }
    
    public void setUpdateTime(Long updateTime)
    {
        this.updateTime = updateTime;
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public String getLastLabel()
    {
        return lastLabel;
    }

    public String getCertType()
    {
        return certType;
    }
    
    public Long getUpdateTime()
    {
        return updateTime;
    }
    
}
