/*
 * Wraps calls to the SNB certificate-management REST service as static methods that share no state
 * beyond the logger. Each method serializes a request object to JSON with JsonUtil and posts it
 * through a RestAdapter built on RestfulBackendProxy.getRestful(), with a JSON content-type
 * header. It then checks the HTTP status and, on 200, reads the JSON body. registCerts takes its
 * payload from the CertConfigurator singleton, while presetCert and feedback take theirs from
 * their argument; queryV1Certs and queryV2Certs both delegate to queryCerts with different URIs
 * and service IDs. A ServiceException is caught and logged, so a failure shows up as a return
 * code, an empty ServiceCerts or, for feedback, only a log entry.
 */
package com.misara.cbb.common.ssl.cert.snb;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.misara.cbb.common.ssl.cert.snb.config.CertConfigurator;
import com.misara.cbb.common.ssl.cert.snb.config.CertsConstants;
import com.misara.cbb.common.ssl.cert.snb.req.QueryServiceCert;
import com.misara.cbb.common.ssl.cert.snb.req.ServiceCertConfig;
import com.misara.cbb.common.ssl.cert.snb.req.ServiceCertStatus;
import com.misara.cbb.common.ssl.cert.snb.rsp.QeuryCertsResult;
import com.misara.cbb.common.ssl.cert.snb.rsp.RegistCertResult;
import com.misara.cbb.common.ssl.cert.snb.rsp.ServiceCerts;
import com.misara.cbb.common.ssl.model.PresetedCerts;
import com.misara.cbb.common.util.JsonUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * SNB证书管理接口调用. <br>
 */
public final class SNBCertMgmt {

    private static final Logger LOGGER = OssLogFactory.getLogger(SNBCertMgmt.class);

    /**
     * 向SNB注册服务证书
     *
     * @return 注册结果码
     */
    public static int registCerts() {
        // Stays REGIST_CERTS_FAILED on a null response, a non-200 status, a ServiceException, or a
        // 200 response with an empty body.
        int code = CertsConstants.REGIST_CERTS_FAILED;

        // 1.提取带有需要纳管的服务集合
        List<ServiceCertConfig> serviceCertConifgs = CertConfigurator.INSTANCE.getServiceCertConifgs();
        // Keeps only configs whose needRegist flag is true, and logs each skipped one with the app
        // name and its service ID. For example, three configs flagged true, false, true give a
        // two-element payload.
        List<ServiceCertConfig> paras = serviceCertConifgs.stream().filter((config) -> {
            if (!config.getNeedRegist()) {
                String appName = DefaultEnvUtil.getAppName();
                String serviceId = config.getServiceId();
                LOGGER.warn("no need registCerts for {} - {}", appName, serviceId);
                return false;
            }
            return true;
        }).collect(Collectors.toList());

        // 2.是否为空
        if (CollectionUtils.isEmpty(paras)) {
            LOGGER.warn("no need registCerts for {}", DefaultEnvUtil.getAppName());
            // Having nothing to register returns REGIST_CERTS_SUCCESS, so callers cannot tell it
            // apart from a successful registration.
            return CertsConstants.REGIST_CERTS_SUCCESS;
        }

        // 3.向SNB注册
        RestfulParametes restParas = new RestfulParametes();
        restParas.putHttpContextHeader("content-Type", "application/json;charset=UTF-8");
        // The body is the JSON array of all filtered ServiceCertConfig objects, sent in one
        // request rather than one call per service.
        restParas.setRawData(JsonUtil.toJson(paras));
        LOGGER.warn("registCerts req {}", restParas.getRawData());
        try {
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .post(CertsConstants.URI_REGIST_SERVICE_CERTS, restParas);
            if (response == null) {
                LOGGER.error("service certs register failed. response is null.");
                return code;
            }
            // Only exactly 200 counts as success; any other status, including other 2xx codes, is
            // logged with the response body and ends the call.
            if (response.getStatus() != CertsConstants.HTTP_OK) {
                LOGGER.error("service certs register failed. httpcode is {}, content is {}.", response.getStatus(), response.getResponseContent());
                return code;
            }

            String responseContent = response.getResponseContent();
            if (StringUtils.isNotEmpty(responseContent)) {
                RegistCertResult result = JsonUtil.fromJson(responseContent, RegistCertResult.class);
                // On a 200 with a body, the result is whatever returnCode the server sends, so a
                // caller must compare it with REGIST_CERTS_SUCCESS (0) rather than treat an HTTP
                // 200 as a completed registration.
                code = result.getReturnCode();
            }

        } catch (ServiceException e) {
            // The exception is logged and not rethrown; the caller only sees the returned code.
            LOGGER.error("service certs register field.", e);
        }
        return code;
    }

    /**
     * 更新预置证书到SNB
     */
    public static int presetCert(PresetedCerts presetedCerts) {
        // With no default certs there is nothing to send, so no request is made and
        // QUERY_CERTS_SUCCESS (0) is returned, the same value as REGIST_CERTS_SUCCESS.
        if (CollectionUtils.isEmpty(presetedCerts.getDefaultCerts())) {
            LOGGER.error("preset certs is empty, not need to preset");
            return CertsConstants.QUERY_CERTS_SUCCESS;
        }
        // The whole PresetedCerts object is serialized as the request body, not only its default
        // certs list.
        String req = JsonUtil.toJson(presetedCerts);
        RestfulParametes restParameters = new RestfulParametes();
        restParameters.putHttpContextHeader("content-Type", "application/json;charset=UTF-8");
        restParameters.setRawData(req);
        // Starts at REGIST_CERTS_FAILED (-1) and is replaced only by the returnCode parsed from a
        // 200 response with a non-empty body.
        int code = CertsConstants.REGIST_CERTS_FAILED;
        try {
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .post(CertsConstants.URI_PRESETED_CERT, restParameters);
            LOGGER.info("Start send cert to SnbCertMgmt");
            if (response == null) {
                LOGGER.error("preset certs failed. response is null.");
                return code;
            }
            if (response.getStatus() != CertsConstants.HTTP_OK) {
                LOGGER.error("preset certs failed. httpcode is {}, content is {}.", response.getStatus(), response.getResponseContent());
                return code;
            }
            LOGGER.warn("response status is {}, content is {}", response.getStatus(), response.getResponseContent());
            String responseContent = response.getResponseContent();
            if (StringUtils.isNotEmpty(responseContent)) {
                RegistCertResult result = JsonUtil.fromJson(responseContent, RegistCertResult.class);
                // As in registCerts, a 200 body is read as RegistCertResult and its returnCode
                // becomes the result.
                code = result.getReturnCode();
            }
        } catch (ServiceException e) {
            LOGGER.error("Preset cert error:{}", e);
        }
        return code;
    }

    /**
     * 向SNB查询V1证书
     *
     * @param serviceId service identify id
     * @return service certificate
     */
    public static ServiceCerts queryV1Certs(String serviceId) {
        // The V1 query is scoped to the caller's service ID.
        QueryServiceCert queryServiceCert = new QueryServiceCert(serviceId);
        return queryCerts(queryServiceCert, CertsConstants.URI_QUERY_CERTS_V1);
    }

    /**
     * 向SNB查询V2版本全量证书
     *
     * @return service certificate
     */
    public static ServiceCerts queryV2Certs() {
        // The V2 query asks for the full set of certificates, so it always sends the fixed
        // DEFAULT_SERVICE_ID instead of a caller's ID.
        QueryServiceCert queryServiceCert = new QueryServiceCert(CertsConstants.DEFAULT_SERVICE_ID);
        return queryCerts(queryServiceCert, CertsConstants.URI_QUERY_CERTS_V2);
    }

    /**
     * 向SNB查询证书
     *
     * @param queryServiceCert 查询参数
     * @param uri              接口路径参数
     * @return 查询到的证书，失败时为空对象
     */
    private static ServiceCerts queryCerts(QueryServiceCert queryServiceCert, String uri) {
        // Every failure path returns this freshly built, empty ServiceCerts, so a failed request
        // does not hand the caller null.
        ServiceCerts data = new ServiceCerts();
        RestfulParametes restParameters = new RestfulParametes();
        restParameters.putHttpContextHeader("content-Type", "application/json;charset=UTF-8");
        restParameters.setRawData(JsonUtil.toJson(queryServiceCert));
        RestfulOptions restOptions = new RestfulOptions();
        // Raises the allowed response body size to CRL_FILE_SIZE, 1024 * 1024 * 10 = 10,485,760
        // bytes. This is the only call here that passes RestfulOptions, so only the queries get
        // the larger limit.
        restOptions.setBodySize(CertsConstants.CRL_FILE_SIZE);
        try {
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .post(uri, restParameters, restOptions);
            if (response == null) {
                LOGGER.error("service certs query failed. response is null.");
                return data;
            }
            if (response.getStatus() != CertsConstants.HTTP_OK) {
                LOGGER.error("service certs query failed. httpcode is {}, content is {}.", response.getStatus(), response.getResponseContent());
                return data;
            }

            String responseContent = response.getResponseContent();
            if (StringUtils.isNotEmpty(responseContent)) {
                QeuryCertsResult result = JsonUtil.fromJson(responseContent, QeuryCertsResult.class);
                // HTTP 200 is not enough: the body's returnCode must equal QUERY_CERTS_SUCCESS (0)
                // before its data replaces the empty default. Otherwise the code and the
                // serialized error are logged and the empty object is returned.
                if (CertsConstants.QUERY_CERTS_SUCCESS == result.getReturnCode()) {
                    data = result.getData();

                } else {
                    LOGGER.error("service certs query failed. returnCode: {}, msg: {}.", result.getReturnCode(), JsonUtil.toJson(result.getError()));
                }
            }

        } catch (ServiceException e) {
            LOGGER.error("Some error occured when query service certs:{}.", e);
        }
        return data;
    }

    /**
     * 更新证书状态到SNB接口
     *
     * @param serviceCertStatus 服务证书状态
     */
    public static void feedback(ServiceCertStatus serviceCertStatus) {

        // Returns nothing, so a failed status update is visible only in the logs and the caller
        // cannot act on the outcome.
        RestfulParametes restParas = new RestfulParametes();
        restParas.putHttpContextHeader("content-Type", "application/json;charset=UTF-8");
        restParas.setRawData(JsonUtil.toJson(serviceCertStatus));
        try {

            LOGGER.warn("feedback req {}", restParas.getRawData());

            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .post(CertsConstants.URI_UPDATE_STATUS, restParas);
            if (response == null) {
                LOGGER.error("service certs feedback failed. response is null.");
                return;
            }
            // A non-200 status is logged, but a 200 body is never parsed, so a 200 is taken as
            // accepted without checking any returnCode.
            if (response.getStatus() != CertsConstants.HTTP_OK) {
                LOGGER.error("service certs feedback failed. httpcode is {}, content is {}.", response.getStatus(), response.getResponseContent());
            }

        } catch (ServiceException e) {
            LOGGER.error("service certs feedback failed.", e);
        }

    }

}
