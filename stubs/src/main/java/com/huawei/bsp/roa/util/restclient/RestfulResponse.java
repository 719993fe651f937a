/*
 * Stand-in for platform code: the status and body of one REST reply.
 */
package com.huawei.bsp.roa.util.restclient;

public class RestfulResponse {
    private final int status;

    private final String responseContent;

    RestfulResponse(int status, String responseContent) {
        this.status = status;
        this.responseContent = responseContent;
    }

    public int getStatus() {
        return status;
    }

    public String getResponseContent() {
        return responseContent;
    }
}
