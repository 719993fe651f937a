/*
 * Stand-in for platform code: the token helper's REST adapter; the synchronous calls of the
 * platform adapter plus HEAD, PATCH and asynchronous calls.
 */
package com.huawei.cloudsop.common.tokenhelper.util.rpc;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

/**
 * Adds HEAD and PATCH, plus asynchronous GET, PUT, POST, DELETE and PATCH, over the inherited
 * restful field. Each method passes its HTTP verb, path and parameters to send or sendAsync, and
 * the asynchronous ones also hand over the callback that takes the reply or the failure. Overloads
 * without options pass null in their place.
 */
public class RestAdapter extends com.huawei.bsp.biz.rest.RestAdapter {
    public RestAdapter(Restful restful) {
        super(restful);
    }

    public RestfulResponse head(String path, RestfulParametes parameters) throws ServiceException {
        return restful.send("HEAD", path, parameters, null);
    }

    public RestfulResponse head(String path, RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        return restful.send("HEAD", path, parameters, options);
    }

    public RestfulResponse patch(String path, RestfulParametes parameters) throws ServiceException {
        return restful.send("PATCH", path, parameters, null);
    }

    public RestfulResponse patch(String path, RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        return restful.send("PATCH", path, parameters, options);
    }

    public void asyncGet(String path, RestfulParametes parameters, RestfulAsyncCallback callback)
            throws ServiceException {
        restful.sendAsync("GET", path, parameters, null, callback);
    }

    public void asyncGet(String path, RestfulParametes parameters, RestfulOptions options,
            RestfulAsyncCallback callback) throws ServiceException {
        restful.sendAsync("GET", path, parameters, options, callback);
    }

    public void asyncPut(String path, RestfulParametes parameters, RestfulAsyncCallback callback)
            throws ServiceException {
        restful.sendAsync("PUT", path, parameters, null, callback);
    }

    public void asyncPut(String path, RestfulParametes parameters, RestfulOptions options,
            RestfulAsyncCallback callback) throws ServiceException {
        restful.sendAsync("PUT", path, parameters, options, callback);
    }

    public void asyncPost(String path, RestfulParametes parameters, RestfulAsyncCallback callback)
            throws ServiceException {
        restful.sendAsync("POST", path, parameters, null, callback);
    }

    public void asyncPost(String path, RestfulParametes parameters, RestfulOptions options,
            RestfulAsyncCallback callback) throws ServiceException {
        restful.sendAsync("POST", path, parameters, options, callback);
    }

    public void asyncDelete(String path, RestfulParametes parameters, RestfulAsyncCallback callback)
            throws ServiceException {
        restful.sendAsync("DELETE", path, parameters, null, callback);
    }

    public void asyncDelete(String path, RestfulParametes parameters, RestfulOptions options,
            RestfulAsyncCallback callback) throws ServiceException {
        restful.sendAsync("DELETE", path, parameters, options, callback);
    }

    public void asyncPatch(String path, RestfulParametes parameters, RestfulAsyncCallback callback)
            throws ServiceException {
        restful.sendAsync("PATCH", path, parameters, null, callback);
    }

    public void asyncPatch(String path, RestfulParametes parameters, RestfulOptions options,
            RestfulAsyncCallback callback) throws ServiceException {
        restful.sendAsync("PATCH", path, parameters, options, callback);
    }
}
