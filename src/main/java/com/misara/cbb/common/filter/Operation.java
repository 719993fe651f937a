/*
 * Both fields start as the empty string, so an entry lacking a key yields "" rather than null when
 * compared.
 */
package com.misara.cbb.common.filter;

/**
 * One whitelist.json entry: a method and a URL that pass SecurityURLFilter without a right check.
 */
class Operation {
    private String method = "";

    private String url = "";

    String getMethod() {
        return method;
    }

    void setMethod(String method) {
        this.method = method;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }
}
