/*
 * Stand-in for platform code: an encryption or decryption failure of CipherManager.
 */
package com.huawei.bsp.encrypt.cbb;

public class CipherException extends Exception {
    private static final long serialVersionUID = 1L;

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
