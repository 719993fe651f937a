/*
 * Static helpers for REST calls with JSON bodies. Each call builds a new RestAdapter over
 * RestfulBackendProxy.getRestful() and uses JsonUtil for serializing and parsing. The overloads
 * that take a plain Object differ in where the JSON goes: GET and POST put it in a form parameter
 * named "request", while PUT sends it as the raw body. The typed overloads parse the response
 * content into the given class, and the others return the RestfulResponse unparsed.
 */
package com.misara.cbb.common.api;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.misara.cbb.common.util.JsonUtil;

import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.MapUtils;

public class RestSender
{
    private static final OssLog logger = OssLogFactory.getLog(RestSender.class);

    /**
     * Logs the full response content at info level, then parses it into responseClass.
     */
    public static <T> T get(String uri, RestfulParametes restparametes, Class<T> responseClass) throws ServiceException
    {
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(uri, restparametes);
        logger.info("get from url : " + uri + ", the response is : " + response.getResponseContent());
        return JsonUtil.fromJson(response.getResponseContent(), responseClass);
    }

    /**
     * The request is serialized into one parameter, so an object serialized as {"id":1} is sent as
     * request={"id":1}.
     */
    public static <T> T get(String uri, Object request, Class<T> responseClass) throws ServiceException
    {
        RestfulParametes param = new RestfulParametes();
        String strReq = JsonUtil.toJson(request);
        param.put("request", strReq);
        param.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        return get(uri, param, responseClass);
    }

    /**
     * Adds the JSON Content-Type to the caller's own parameter object, so that object carries the
     * header afterwards.
     */
    public static <T> T post(String uri, RestfulParametes restparametes, Class<T> responseClass) throws ServiceException
    {
        restparametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");

        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(uri, restparametes);

        return JsonUtil.fromJson(response.getResponseContent(), responseClass);
    }

    /**
     * Adds no Content-Type header and does no parsing; the caller reads the raw response.
     */
    public static RestfulResponse post(String uri, RestfulParametes restparametes) throws ServiceException
    {
        return new RestAdapter(RestfulBackendProxy.getRestful()).post(uri, restparametes);
    }
	/**
	 * The Content-Type header is added by the typed post this delegates to.
	 */
	public static <T> T post(String uri, Object request, Class<T> responseClass) throws ServiceException
    {
        RestfulParametes param = new RestfulParametes();
        String strReq = JsonUtil.toJson(request);
        param.put("request", strReq);

        return post(uri, param, responseClass);
    }

    /**
     * Works like the typed post, except that the response content is logged at warn level before
     * parsing.
     */
    public static <T> T put(String uri, RestfulParametes restparametes, Class<T> responseClass) throws ServiceException
    {
        restparametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).put(uri, restparametes);
        logger.warn("put to url : " + uri + ", the response is : " + response.getResponseContent());
        return JsonUtil.fromJson(response.getResponseContent(), responseClass);
    }
    /**
     * Sends the serialized request as the raw body rather than as a named parameter, and returns
     * the response unparsed.
     */
    public static RestfulResponse put(String uri, Object request) throws ServiceException
    {
        
        RestfulParametes param = new RestfulParametes();
        param.setRawData(JsonUtil.toJson(request));
        param.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        return new RestAdapter(RestfulBackendProxy.getRestful()).put(uri, param);
    }
    /**
     * The typed put this calls sets the same Content-Type again, which leaves the header value
     * unchanged.
     */
    public static <T> T put(String uri, Object request, Class<T> responseClass) throws ServiceException
    {
        RestfulParametes param = new RestfulParametes();
        String strReq = JsonUtil.toJson(request);
        param.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        param.setRawData(strReq);

        return put(uri, param, responseClass);
    }

    /**
     * String values become named parameters, and any other value is serialized to JSON and set as
     * the raw body. A null or empty map gives parameters that hold only the Content-Type header.
     */
    public static RestfulParametes getRestfulParamete(Map<String, Object> params)
    {
        RestfulParametes restParametes = new RestfulParametes();
        restParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");

        if (MapUtils.isNotEmpty(params))
        {
            for (Entry<String, Object> entry : params.entrySet())
            {
                Object value = entry.getValue();
                if (value instanceof String)
                {
                    restParametes.put(entry.getKey(), (String) value);
                }
                else
                {
                    restParametes.setRawData(JsonUtil.toJson(value));
                }
            }
        }

        return restParametes;
    }
}
