/*
 * Stand-in for platform code: the request context the servlet framework hands to a REST resource.
 */
package com.huawei.bsp.roa.common;

import javax.servlet.http.HttpServletRequest;

public class HttpContext {
    private final HttpServletRequest request;

    public HttpContext(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getHttpServletRequest() {
        return request;
    }
}
