package com.misara.cbb.common.exception;

import com.huawei.bsp.exception.OSSRuntimeException;

/**
 * Unchecked counterpart of MisaRaException. Its text getters are not passed through I18nUtil.
 */
public class MisaRaRuntimeException extends OSSRuntimeException {

    private static final long serialVersionUID = -678430106558843612L;

    public MisaRaRuntimeException(String message) {
        super(message);
    }

    public MisaRaRuntimeException(Throwable cause) {
        super(cause);
    }

    public MisaRaRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public MisaRaRuntimeException() {
    }
}
