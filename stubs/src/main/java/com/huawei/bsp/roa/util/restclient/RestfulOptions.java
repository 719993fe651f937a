/*
 * Stand-in for platform code: request options; the largest reply body accepted.
 */
package com.huawei.bsp.roa.util.restclient;

public class RestfulOptions {
    static final int DEFAULT_BODY_SIZE = 1024 * 1024;

    private int bodySize = DEFAULT_BODY_SIZE;

    public void setBodySize(int bodySize) {
        this.bodySize = bodySize;
    }

    int getBodySize() {
        return bodySize;
    }
}
