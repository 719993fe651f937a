/*
 * Stand-in for platform code: receives the reply, or the failure, of an asynchronous request.
 */
package com.huawei.bsp.roa.util.restclient;

public interface RestfulAsyncCallback {
    void callback(RestfulResponse response);

    void handleExcepion(Throwable e);
}
