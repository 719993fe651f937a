/*
 * Asks a REST service whether a role list may run an operation, and answers false on any failure.
 */
package com.misara.cbb.common.filter;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.misara.cbb.common.util.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationAuthority {

    private static final Logger logger = LoggerFactory.getLogger(OperationAuthority.class);

    private OperationAuthority() {
    }

    public static boolean checkPermission(String roleList, String opID) {
        // Both values go into the path as given. For example, opID op1 and roleList r1,r2 give
        // /rest/plat/priv/v1/operations/auth/global/op1/r1,r2.
        String uri = "/rest/plat/priv/v1/operations/auth/global/" + opID + "/" + roleList;
        boolean result = false;
        RestfulParametes restParam = new RestfulParametes();
        restParam.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        //查询结果，获取、解析、封装返回结果
        try {
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(uri, restParam);
            // Only a status of 200 is read, and its body is parsed as a JSON boolean. Any other
            // status is logged and the result stays false.
            if(200 == response.getStatus()) {
                result = JsonUtil.fromJson(response.getResponseContent(), Boolean.class);
            }else {
                logger.error("checkPermission fail, status={}, response={}",
                        response.getStatus(), response.getResponseContent());
            }
        } catch (ServiceException e) {
            // A ServiceException from the call is logged and the default false is returned, so
            // callers cannot tell a denial from an error.
            logger.error("checkPermission exception, opID={}, err={}", opID, e.getMessage());
        }
        return result;
    }
}
