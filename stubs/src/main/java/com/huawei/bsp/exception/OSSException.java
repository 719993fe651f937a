/*
 * Stand-in for platform code: the checked platform exception. It carries an id and arguments; its
 * advice, description, detail and reason are the message keys <id>.advice, <id>.desc,
 * <id>.detail and <id>.reason.
 */
package com.huawei.bsp.exception;

public class OSSException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String id;

    private final Object[] args;

    public OSSException() {
        this(null, (String) null, null, new Object[0]);
    }

    public OSSException(String message) {
        this(null, message, null, new Object[0]);
    }

    public OSSException(Throwable cause) {
        this(null, cause == null ? null : cause.toString(), cause, new Object[0]);
    }

    public OSSException(String id, Throwable cause) {
        this(id, cause == null ? null : cause.toString(), cause, new Object[0]);
    }

    public OSSException(String id, String message) {
        this(id, message, null, new Object[0]);
    }

    public OSSException(String id, String message, Object... args) {
        this(id, message, null, args);
    }

    public OSSException(String id, String message, Throwable cause) {
        this(id, message, cause, new Object[0]);
    }

    public OSSException(String id, String message, Throwable cause, Object... args) {
        super(message, cause);
        this.id = id;
        this.args = args == null ? new Object[0] : args.clone();
    }

    public Object[] getArgs() {
        return args.clone();
    }

    public String getAdvice() {
        return id + ".advice";
    }

    public String getDesc() {
        return id + ".desc";
    }

    public String getDetail() {
        return id + ".detail";
    }

    public String getReason() {
        return id + ".reason";
    }
}
