/*
 * Carries the supported certificate store type and a string-to-string isolation map for a service,
 * nested in ServiceCertConfig as spCertType; unknown JSON fields are ignored.
 */
package com.misara.cbb.common.ssl.cert.snb.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * 支持证书类型
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportCertType
{
    
    // 证书仓类型
    private String storeType;
    
    // 隔离方式
    private Map<String, String> isolateType;

    public String getStoreType()
    {
        return storeType;
    }

    /**
     * Null when the input has no isolateType object.
     */
    public Map<String, String> getIsolateType()
    {
        return isolateType;
    }

    public void setStoreType(String storeType)
    {
        this.storeType = storeType;
    }

    public void setIsolateType(Map<String, String> isolateType)
    {
        this.isolateType = isolateType;
    }
}
