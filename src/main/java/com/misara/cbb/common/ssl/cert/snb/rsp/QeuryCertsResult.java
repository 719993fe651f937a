/*
 * Wraps the certificate system's reply to a certificate query: two integer codes, a ServiceCerts
 * payload and a list of ErrorMessage entries. Unknown fields are ignored.
 */
package com.misara.cbb.common.ssl.cert.snb.rsp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 证书系统查询证书接口返回结果
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QeuryCertsResult
{
    /**
     * retCode and returnCode are separate fields, so a reply carrying only one of them leaves the
     * other at 0.
     */
    private int retCode;

    private int returnCode;

    private ServiceCerts data;

    private List<ErrorMessage> error;

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setData(ServiceCerts data) {
        this.data = data;
    }

    public void setError(List<ErrorMessage> error) {
        this.error = error;
    }

    public int getRetCode() {
        return retCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public ServiceCerts getData() {
        return data;
    }

    public List<ErrorMessage> getError() {
        return error;
    }
}
