/*
 * Stand-in for platform code: the unchecked platform exception.
 */
package com.huawei.bsp.exception;

public class OSSRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OSSRuntimeException() {
        super();
    }

    public OSSRuntimeException(String message) {
        super(message);
    }

    public OSSRuntimeException(Throwable cause) {
        super(cause);
    }

    public OSSRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
