/*
 * Outgoing REST calls made through the wrapped Restful client carry along the headers captured for
 * the current thread. Each overridden get, head, put, post, delete and patch call first runs
 * putHeaderVersion on its parameters and then hands the same arguments to the RestAdapter method
 * it overrides. This holds for synchronous and async calls, with or without options.
 * putHeaderVersion reads the map kept by ThreadLocalUtil, which SolutionFilter fills for each
 * request. The headers therefore reach a call only when it is made on that request's thread, or on
 * a thread that inherited the map. The caller's parameters object is changed in place before
 * delegation.
 */
package com.misara.cbb.common.restfultool;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;

import java.util.Map;

public class RestfulUtil extends RestAdapter {

    /**
     * The Restful client is passed unchanged to RestAdapter, and no other state is kept here.
     */
    public RestfulUtil(Restful rest) {
        super(rest);
    }


    /**
     * Headers go in before super.get is called, since that call is where the parameters are used;
     * every override below keeps this order.
     */
    @Override
    public RestfulResponse get(String path, RestfulParametes parameters) throws ServiceException {
        this.putHeaderVersion(parameters);
        return super.get(path,parameters);
    }

    /**
     * The options overloads only pass options through; the header handling is the same.
     */
    @Override
    public RestfulResponse get(String path, RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        this.putHeaderVersion(parameters);
        return super.get(path, parameters, options);
    }

    @Override
    public RestfulResponse head(String path, RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        this.putHeaderVersion(parameters);
        return super.head(path,parameters,options);
    }

    @Override
    public RestfulResponse head(String path, RestfulParametes parameters) throws ServiceException {
        this.putHeaderVersion(parameters);
        return super.head(path, parameters);
    }

    /**
     * For async calls the thread-local map is read here, on the calling thread, before super is
     * invoked, so whichever thread later runs the callback plays no part in which headers are
     * sent.
     */
    @Override
    public void asyncGet(String path, RestfulParametes parameters, RestfulAsyncCallback callback)
            throws ServiceException {
        this.putHeaderVersion(parameters);
        super.asyncGet(path,parameters,callback);
    }

    @Override
    public void asyncGet(String path, RestfulParametes parameters, RestfulOptions options,
            RestfulAsyncCallback callback) throws ServiceException {
        this.putHeaderVersion(parameters);
        super.asyncGet(path,parameters,options,callback);
    }

    @Override
    public RestfulResponse put(String path, RestfulParametes parameters) throws ServiceException {
        this.putHeaderVersion(parameters);
        return super.put(path, parameters);
    }

    @Override
    public RestfulResponse put(String path, RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        this.putHeaderVersion(parameters);
        return super.put(path, parameters, options);
    }

    @Override
    public void asyncPut(String path, RestfulParametes parameters, RestfulAsyncCallback callback)
            throws ServiceException {
        this.putHeaderVersion(parameters);
        super.asyncPut(path,parameters,callback);
    }

    @Override
    public void asyncPut(String path, RestfulParametes parameters, RestfulOptions options,
            RestfulAsyncCallback callback) throws ServiceException {
        this.putHeaderVersion(parameters);
        super.asyncPut(path,parameters,options,callback);
    }

    @Override
    public RestfulResponse post(String path, RestfulParametes parameters) throws ServiceException {
        this.putHeaderVersion(parameters);
        return super.post(path, parameters);
    }

    @Override
    public RestfulResponse post(String path, RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        this.putHeaderVersion(parameters);
        return super.post(path, parameters, options);
    }

    @Override
    public void asyncPost(String path, RestfulParametes parameters, RestfulAsyncCallback callback)
            throws ServiceException {
        this.putHeaderVersion(parameters);
        super.asyncPost(path,parameters,callback);
    }

    @Override
    public void asyncPost(String path, RestfulParametes parameters, RestfulOptions options, RestfulAsyncCallback callback)
            throws ServiceException {
        this.putHeaderVersion(parameters);
        super.asyncPost(path,parameters,options,callback);
    }

    @Override
    public RestfulResponse delete(String path, RestfulParametes parameters) throws ServiceException {
        this.putHeaderVersion(parameters);
        return super.delete(path,parameters);
    }

    @Override
    public RestfulResponse delete(String path, RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        this.putHeaderVersion(parameters);
        return super.delete(path, parameters, options);
    }

    @Override
    public void asyncDelete(String path, RestfulParametes parameters, RestfulAsyncCallback callback)
            throws ServiceException {
        this.putHeaderVersion(parameters);
        super.asyncDelete(path,parameters,callback);
    }

    @Override
    public void asyncDelete(String path, RestfulParametes parameters, RestfulOptions options,
            RestfulAsyncCallback callback) throws ServiceException {
        this.putHeaderVersion(parameters);
        super.asyncDelete(path, parameters, options, callback);
    }

    @Override
    public RestfulResponse patch(String path, RestfulParametes parameters) throws ServiceException {
        this.putHeaderVersion(parameters);
        return super.patch(path,parameters);
    }

    @Override
    public RestfulResponse patch(String path, RestfulParametes parameters, RestfulOptions options)
            throws ServiceException {
        this.putHeaderVersion(parameters);
        return super.patch(path, parameters, options);
    }

    @Override
    public void asyncPatch(String path, RestfulParametes parameters, RestfulAsyncCallback callback)
            throws ServiceException {
        this.putHeaderVersion(parameters);
        super.asyncPatch(path,parameters,callback);
    }

    @Override
    public void asyncPatch(String path, RestfulParametes parameters, RestfulOptions options,
            RestfulAsyncCallback callback) throws ServiceException {
        this.putHeaderVersion(parameters);
        super.asyncPatch(path, parameters, options, callback);
    }

    /**
     * Copies every entry of the current thread's captured header map into the parameters' HTTP
     * context headers through putHttpContextHeader. For a request that passed through
     * SolutionFilter, the map holds x-trace-bizid, plus x-solution-org and x-solution-version when
     * the inbound request carried them. For example, three entries give three putHttpContextHeader
     * calls.
     */
    private void putHeaderVersion(RestfulParametes restfulParametes) {
        Map<String,String> headerMap =  ThreadLocalUtil.getInstance().get();
        // ThreadLocalUtil.get returns an empty map rather than null when nothing is stored, so on
        // a thread with no captured headers, such as one serving a health check, the parameters
        // are left untouched.
        if (headerMap == null || headerMap.isEmpty()) {
            return;
        }
        for(Map.Entry<String,String> entry: headerMap.entrySet()) {
            // The parameters must be non-null whenever the map has entries, since each entry is
            // written into them.
            restfulParametes.putHttpContextHeader(entry.getKey(),entry.getValue());
        }

    }

}
