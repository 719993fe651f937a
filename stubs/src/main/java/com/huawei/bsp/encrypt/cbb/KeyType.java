/*
 * Stand-in for platform code: the kind of key CipherManager encrypts with.
 */
package com.huawei.bsp.encrypt.cbb;

public enum KeyType {
    SHARE
}
