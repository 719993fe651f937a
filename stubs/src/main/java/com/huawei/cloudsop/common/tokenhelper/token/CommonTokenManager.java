/*
 * Stand-in for platform code: the sign-in service is not rebuilt. A request without an
 * x-service-token header is refused; for one with it, the tenant is taken as the gateway passed it
 * on, from the x-user-project and x-user-domain headers. The token itself is not checked.
 */
package com.huawei.cloudsop.common.tokenhelper.token;

import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;

import javax.servlet.http.HttpServletRequest;

public final class CommonTokenManager {
    private static final CommonTokenManager INSTANCE = new CommonTokenManager();

    private CommonTokenManager() {
    }

    public static CommonTokenManager getInstanse() {
        return INSTANCE;
    }

    public OMToken parserOMToken(HttpServletRequest request) throws AuthServiceException {
        if (request == null || request.getHeader("x-service-token") == null) {
            throw new AuthServiceException("no token in the request");
        }
        return new OMToken(request.getHeader("x-user-project"), request.getHeader("x-user-domain"));
    }
}
