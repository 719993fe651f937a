package com.misara.cbb.common.exception;

import java.net.HttpURLConnection;

/** 自定义的返回码
 *
 */
public final class HTTPCode {
    /*成功*/
    public static final int ERR_OK = HttpURLConnection.HTTP_OK;

    /*失败*/
    public static final int ERR_FAILED = 599;

    /*服务器异常*/
    public static final int INTERNAL_SERVER_ERROR = HttpURLConnection.HTTP_INTERNAL_ERROR;

    /*资源不存在*/
    public static final int NOT_FOUND = HttpURLConnection.HTTP_NOT_FOUND;
}
