/*
 * Converts between JSON strings and Java objects with the shared mapper from JsonUtil. Any
 * failure, checked or unchecked, is logged and rethrown as a ServiceException that carries the
 * original cause.
 */
package com.misara.cbb.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * 实现将string <-> object之间转换的工具类
 */
public class RestTransferUtil {

    private static final Logger logger = OssLogFactory.getLogger(RestTransferUtil.class);

    /**
     * Taken once from JsonUtil, so both directions use whatever configuration JsonUtil gives its
     * mapper.
     */
    private static final ObjectMapper MAPPER = JsonUtil.getMapper();

    /**
     * 将响应内容转换为特定的对象
     *
     * @param responseJson   RestfulResponse中的内容
     * @param responseClass 需要转换成的对象
     * @param <T>           返回的对象类型
     * @return <T>           返回的对象实例
     */
    public static <T> T transferResponse(String responseJson, Class<T> responseClass) throws ServiceException{
        try {
            // A null or malformed responseJson fails inside readValue and ends up as the same
            // wrapped ServiceException.
            return MAPPER.readValue(responseJson, responseClass);
        } catch (Exception e) {
            logger.error("transfer the response json string has some error: {}", e);
            throw new ServiceException(e);
        }
    }


    /**
     * 将请求体中的对象内容转换为特定Object的json字符串，以便进行rest请求时使用
     *
     * @param pojoObject      RestfulParametes中的内容
     * @return String       请求体中对应的对象
     */
    public static String tansferRequest(Object pojoObject) throws ServiceException{
        try {
            // A null pojoObject does not fail: it serialises to the JSON literal null.
            return MAPPER.writeValueAsString(pojoObject);
        } catch (Exception e) {
            logger.error("transfer the request pojo object to the json string has some error: {}", e);
            throw new ServiceException(e);
        }
    }


}
