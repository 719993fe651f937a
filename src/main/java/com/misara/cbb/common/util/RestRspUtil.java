/*
 * Interprets a RestfulResponse. isGoodRsp decides success from the HTTP status, and getContent and
 * getContentList turn a successful body into a typed object or list through JsonUtil. A failed
 * status, a missing body or a conversion error each ends in a ServiceException with a short
 * message; for a failed status the message includes the body.
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import java.util.List;

/**
 * @Desc REST响应解析工具类
 */
public class RestRspUtil {

    private static final Logger logger = OssLogFactory.getLogger(RestRspUtil.class);

    //校验响应状态 true-成功  false-失败
    public static boolean isGoodRsp(RestfulResponse res) {
        // Only 200, 201 and 202 count as success; 204 or any 3xx is treated as failure, and a null
        // response is never good.
        return res != null && (res.getStatus() == 200 || res.getStatus()  == 201 || res.getStatus() == 202);
    }

    //获取响应content类型对象
    public static <T> T getContent(RestfulResponse response, Class<T> cls) throws ServiceException {
        // The null-body check runs before the status check, so a failed response with no body
        // reports "response is null" rather than a failed status.
        if (response == null || response.getResponseContent() == null) {
            logger.error("[ServiceException]: response is null.");
            throw new ServiceException("[ServiceException]: response is null.");
        }

        if (isGoodRsp(response)) {
            try {
               // A String target gets the raw body without parsing; any other class goes through
               // JSON conversion.
               if (cls == String.class) {
                   return (T) response.getResponseContent();
               } else{
                   return JsonUtil.fromJson(response.getResponseContent(), cls);
               }
            } catch (IllegalArgumentException e) {
                // Only IllegalArgumentException from the conversion is turned into a
                // ServiceException; other runtime exceptions pass through unchanged.
                logger.error("[ServiceException]: catch a exception {}", e.getMessage());
                throw new ServiceException("convert response failed!");
            }
        } else {
            logger.error("[ServiceException]: response failed! {}", response.getResponseContent());
            throw new ServiceException("response failed! " + response.getResponseContent());
        }
    }

    //获取响应content类型集合
    public static <T> List<T> getContentList(RestfulResponse response, Class<T> cls) throws ServiceException {
        if (response == null || response.getResponseContent() == null){
            logger.error("[ServiceException]: response is null.");
            throw new ServiceException("[ServiceException]: response or ResponseContent is null.");
        }

        if (isGoodRsp(response)) {
            try {
                // The body must be a JSON array whose elements map to cls.
                return JsonUtil.jsonToList(response.getResponseContent(), cls);
            } catch (IllegalArgumentException e) {
                logger.error("[ServiceException]: catch a exception {}", e.getMessage());
                throw new ServiceException("convert response failed!");
            }
        } else {
            logger.error("[ServiceException]: response failed! {}", response.getResponseContent());
            throw new ServiceException("response failed! " + response.getResponseContent());
        }
    }
}
