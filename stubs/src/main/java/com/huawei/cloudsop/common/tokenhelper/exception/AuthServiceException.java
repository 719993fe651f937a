/*
 * Stand-in for platform code: the sign-in service refused or could not read a token.
 */
package com.huawei.cloudsop.common.tokenhelper.exception;

public class AuthServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthServiceException(String message) {
        super(message);
    }
}
