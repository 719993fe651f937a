/*
 * Returns the current Unix time in whole seconds, cut down to an int.
 */
package com.misara.cbb.common.util;

public final class DateTimeUtil {

    private DateTimeUtil() {
    }

    /**
     * 获取当前的时间戳，单位为秒
     *
     * @return 秒
     */
    public static int getCurTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

}
