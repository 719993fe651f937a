/*
 * Lombok @Data supplies the accessors, equals, hashCode and toString. The constructor fixes which
 * service, label and process the report concerns. setMsg then records the outcome, setting code,
 * errorCode and message together in one call.
 */
package com.misara.cbb.common.ssl.cert.snb.req;

import lombok.Data;

/**
 * 服务证书更新状态, fed back to SNB as JSON after each certificate update: code 0 on success, or
 * 1 with an error code and message.
 */
@Data
public class ServiceCertStatus
{
    /**
     * 服务ID
     */
    private String serviceId;

    /**
     * 处理的证书标签
     */
    private String lastLabel;

    /**
     * 进程名
     */
    private String processName;

    /**
     * 结果码
     */
    private int code;

    /**
     * 错误码
     */
    private String errorCode;

    /**
     * 错误描述
     */
    private String message;

    public ServiceCertStatus(String serviceId, String lastLabel, String processName)
    {
        this.serviceId = serviceId;
        this.lastLabel = lastLabel;
        this.processName = processName;
    }

    /**
     * Until this runs, code keeps its int default of 0, which reads as success, and errorCode and
     * message stay null.
     */
    public void setMsg(int code, String errorCode, String message)
    {
        this.code = code;
        this.errorCode = errorCode;
        this.message = message;
    }
}
