/*
 * Stand-in for platform code: synchronous REST calls through the platform client.
 */
package com.huawei.bsp.biz.rest;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

public class RestAdapter {
    protected final Restful restful;

    public RestAdapter(Restful restful) {
        this.restful = restful;
    }

    public RestfulResponse get(String path, RestfulParametes parameters) throws ServiceException {
        return restful.send("GET", path, parameters, null);
    }

    public RestfulResponse get(String path, RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        return restful.send("GET", path, parameters, options);
    }

    public RestfulResponse post(String path, RestfulParametes parameters) throws ServiceException {
        return restful.send("POST", path, parameters, null);
    }

    public RestfulResponse post(String path, RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        return restful.send("POST", path, parameters, options);
    }

    public RestfulResponse put(String path, RestfulParametes parameters) throws ServiceException {
        return restful.send("PUT", path, parameters, null);
    }

    public RestfulResponse put(String path, RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        return restful.send("PUT", path, parameters, options);
    }

    public RestfulResponse delete(String path, RestfulParametes parameters) throws ServiceException {
        return restful.send("DELETE", path, parameters, null);
    }

    public RestfulResponse delete(String path, RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        return restful.send("DELETE", path, parameters, options);
    }
}
