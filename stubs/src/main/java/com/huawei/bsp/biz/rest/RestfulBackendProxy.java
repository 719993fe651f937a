/*
 * Stand-in for platform code: hands out the platform REST client.
 */
package com.huawei.bsp.biz.rest;

import com.huawei.bsp.roa.util.restclient.Restful;

public final class RestfulBackendProxy {
    private static final Restful RESTFUL = new Restful();

    private RestfulBackendProxy() {
    }

    public static Restful getRestful() {
        return RESTFUL;
    }
}
