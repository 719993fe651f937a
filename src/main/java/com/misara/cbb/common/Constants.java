package com.misara.cbb.common;

/**
 * CBB 常量池
 */
public interface Constants
{
    /**
     * 空字符串
     */
    static final String EMPTY_STR = "";
    /**
     * INV输入间隔时间
     */
    static final String INV_REGEX = "R[\\d]++_P[\\d]++|r[\\d]++_p[\\d]++";

    /**
     * Data输入间隔时间
     */
    static final String DATA_REGEX = "R[\\d]++_I[\\d]++|r[\\d]++_i[\\d]++";

    /**
     * INV分割正则表达式
     */
    static final String INV_SPLIT_REGEX = "^R|_P|^r|_p";

    /**
     * Data分割正则表达式
     */
    static final String DATA_SPLIT_REGEX = "^R|_I|^r|_i";

    /**
     * 400 请求报文语法错误
     */
    static final int HTTP_ERROR_CODE_BAD_REQUEST = 400;

    /**
     * 403 请求被服务器拒绝
     */
    static final int HTTP_ERROR_CODE_FORBIDDEN = 403;
    
    /**
     * 请求头最大值
     */
    static final int HTTP_HEADER_MAX_SIZE = 8 * 1024;
    
    /**
     * 请求体最大值
     */
    static final int HTTP_BODY_MAX_SIZE = HTTP_HEADER_MAX_SIZE * 256;

    /**
     * 接口成功标志，返回RetCode
     */
    static final int SUCCESS = 0;

    /**
     * 接口失败标志，返回RetCode
     */
    static final int FAILED = 1;

}
