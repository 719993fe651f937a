/*
 * Wraps a servlet response so that these four security headers, matched case-insensitively,
 * replace any earlier value when added again instead of appending a second copy; every other
 * header keeps normal add behaviour.
 */
package com.huawei.misara.cbb.common.wrapper;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 对OWASP安全检查中添加的安全Header进行去重
 *
 * 
 */
public class SecureAddHeaderResponseWrapper extends HttpServletResponseWrapper {

    public SecureAddHeaderResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    @Override
    public void addHeader(String name, String value) {
        // 通过setHeader防止header重复
        if ("X-XSS-Protection".equalsIgnoreCase(name)
                || "X-Frame-Options".equalsIgnoreCase(name)
                || "X-Content-Type-Options".equalsIgnoreCase(name)
                || "Strict-Transport-Security".equalsIgnoreCase(name)) {
            // setHeader overwrites, so if two filters each add X-Frame-Options, one header holding
            // the later value is sent.
            super.setHeader(name, value);
        } else {
            super.addHeader(name, value);
        }
    }
}
