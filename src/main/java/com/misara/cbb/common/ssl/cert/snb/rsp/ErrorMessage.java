package com.misara.cbb.common.ssl.cert.snb.rsp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 证书系统返回的错误信息, one entry of the error list of an SNB reply.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorMessage
{
    /**
     * 错误码
     */
    private String errorCode;

    /**
     * 错误描述
     */
    private String message;
}
