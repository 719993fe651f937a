/*
 * A checked exception built on the platform OSSException. Its advice, description, detail and
 * reason are treated as message keys: each getter passes the stored text and the exception's
 * arguments to I18nUtil.getMessage, so the text is localized and filled in when it is read rather
 * than when the exception is thrown.
 */
package com.misara.cbb.common.exception;

import com.huawei.bsp.exception.OSSException;
import com.huawei.cloudsop.sys.util.i18n.I18nUtil;

public class MisaRaException extends OSSException {
    private static final long serialVersionUID = 1628250258647450751L;

    public MisaRaException(String message) {
        super(message);
    }

    public MisaRaException(Throwable cause) {
        super(cause);
    }

    public MisaRaException(String id, Throwable cause) {
        super(id, cause);
    }

    public MisaRaException(String id, String message) {
        super(id, message);
    }

    /**
     * The args go to the parent constructor, and the text getters below read them back through
     * getArgs as message arguments.
     */
    public MisaRaException(String id, String message, Object... args) {
        super(id, message, args);
    }

    public MisaRaException(String id, String message, Throwable cause) {
        super(id, message, cause);
    }

    public MisaRaException(String id, String message, Throwable cause, Object... args) {
        super(id, message, cause, args);
    }

    @Override
    public String getAdvice() {
        return I18nUtil.getMessage(super.getAdvice(), this.getArgs());
    }

    @Override
    public String getDesc() {
        return I18nUtil.getMessage(super.getDesc(), this.getArgs());
    }


    @Override
    public String getDetail() {
        return I18nUtil.getMessage(super.getDetail(), this.getArgs());
    }

    @Override
    public String getReason() {
        return I18nUtil.getMessage(super.getReason(), this.getArgs());
    }

    public MisaRaException() {
    }
}
