/*
 * Stand-in for platform code: the platform's named log, the same logger under another name.
 */
package com.huawei.bsp.log;

public interface OssLog extends Logger {
}
