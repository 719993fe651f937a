/*
 * Thin static facade for GET, POST, DELETE and PUT calls. Every method takes the Restful client
 * from RestfulBackendProxy, wraps it in a new RestAdapter and forwards the URL and the parameters
 * unchanged. The three-argument forms also pass the RestfulOptions through as given. No state is
 * held between calls, and any ServiceException raised by the adapter reaches the caller as it is.
 * The returned RestfulResponse is not checked here, so status and body handling are left to the
 * caller, for example through RestRspUtil.isGoodRsp and getContent.
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;

/**
 * @Desc REST请求工具类
 */
public class RestReqUtil {

    /**
     * get请求
     * @param url 请求路径
     * @param parametes RestfulParametes
     * @return RestfulResponse
     * @throws ServiceException
     */
    public static RestfulResponse get(String url, RestfulParametes parametes) throws ServiceException {
        // A new adapter per call means each request uses whatever client the proxy returns at that
        // moment.
        return new RestAdapter(RestfulBackendProxy.getRestful()).get(url, parametes);
    }

    /**
     * get请求
     * @param url 请求路径
     * @param parametes RestfulParametes
     * @param options RestfulOptions
     * @return RestfulResponse
     * @throws ServiceException
     */
    public static RestfulResponse get(String url, RestfulParametes parametes, RestfulOptions options) throws ServiceException {
        // Same as the two-argument get, with the options handed to the adapter untouched.
        return new RestAdapter(RestfulBackendProxy.getRestful()).get(url, parametes, options);
    }


    /**
     * post请求
     * @param url 请求路径
     * @param parametes RestfulParametes
     * @return RestfulResponse
     * @throws ServiceException
     */
    public static RestfulResponse post(String url, RestfulParametes parametes) throws ServiceException {
        // The request body and query data travel inside parametes; this class neither builds nor
        // inspects them.
        return new RestAdapter(RestfulBackendProxy.getRestful()).post(url, parametes);
    }

    /**
     * post请求
     * @param url 请求路径
     * @param parametes RestfulParametes
     * @param options RestfulOptions
     * @return RestfulResponse
     * @throws ServiceException
     */
    public static RestfulResponse post(String url, RestfulParametes parametes, RestfulOptions options) throws ServiceException {
        // Same forwarding as the two-argument post, with options added.
        return new RestAdapter(RestfulBackendProxy.getRestful()).post(url, parametes, options);
    }

    /**
     * delete请求
     * @param url 请求路径
     * @param parametes RestfulParametes
     * @return RestfulResponse
     * @throws ServiceException
     */
    public static RestfulResponse delete(String url, RestfulParametes parametes) throws ServiceException {
        // No status check here: a failed delete still comes back as a response unless the adapter
        // throws.
        return new RestAdapter(RestfulBackendProxy.getRestful()).delete(url, parametes);
    }

    /**
     * delete请求
     * @param url 请求路径
     * @param parametes RestfulParametes
     * @param options RestfulOptions
     * @return RestfulResponse
     * @throws ServiceException
     */
    public static RestfulResponse delete(String url, RestfulParametes parametes, RestfulOptions options) throws ServiceException {
        // Same forwarding as the two-argument delete, with options added.
        return new RestAdapter(RestfulBackendProxy.getRestful()).delete(url, parametes, options);
    }

    /**
     * put请求
     * @param url 请求路径
     * @param parametes RestfulParametes
     * @return RestfulResponse
     * @throws ServiceException
     */
    public static RestfulResponse put(String url, RestfulParametes parametes) throws ServiceException {
        // The adapter performs the PUT; nothing here retries or alters the request.
        return new RestAdapter(RestfulBackendProxy.getRestful()).put(url, parametes);
    }

    /**
     * put请求
     * @param url 请求路径
     * @param parametes RestfulParametes
     * @param options RestfulOptions
     * @return RestfulResponse
     * @throws ServiceException
     */
    public static RestfulResponse put(String url, RestfulParametes parametes, RestfulOptions options) throws ServiceException {
        // Same forwarding as the two-argument put, with options added.
        return new RestAdapter(RestfulBackendProxy.getRestful()).put(url, parametes, options);
    }
}
