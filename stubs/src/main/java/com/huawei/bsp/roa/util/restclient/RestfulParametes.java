/*
 * Stand-in for platform code: what one REST request carries: query parameters, headers and a raw
 * body.
 */
package com.huawei.bsp.roa.util.restclient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps query parameters and context headers in insertion-ordered maps, plus one raw body string.
 */
public class RestfulParametes {
    private final Map<String, String> paramMap = new LinkedHashMap<>();

    private final Map<String, String> headerMap = new LinkedHashMap<>();

    private String rawData;

    public void put(String key, String value) {
        paramMap.put(key, value);
    }

    public void putHttpContextHeader(String key, String value) {
        headerMap.put(key, value);
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    Map<String, String> getParamMap() {
        return paramMap;
    }

    Map<String, String> getHeaderMap() {
        return headerMap;
    }
}
