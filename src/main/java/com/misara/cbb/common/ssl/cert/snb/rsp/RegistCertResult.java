/*
 * Wraps the certificate system's reply to service registration: the same two integer codes and
 * error list as the query result, without a data payload.
 */
package com.misara.cbb.common.ssl.cert.snb.rsp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 证书系统注册服务接口返回结果
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistCertResult
{
    private int retCode;
    
    private int returnCode;
    
    /**
     * Null when the reply has no error array.
     */
    private List<ErrorMessage> error;

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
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

    public List<ErrorMessage> getError() {
        return error;
    }
}
