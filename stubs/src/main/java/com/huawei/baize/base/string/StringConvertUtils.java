/*
 * Stand-in for platform code: string conversions. byteArrToHexStr concatenates the unsigned
 * decimal value of each byte, which is the form FileUpDownUtil's file-header constants take
 * ("208207" for an xls file starting 0xD0 0xCF).
 */
package com.huawei.baize.base.string;

import java.util.List;
import java.util.stream.Collectors;

public final class StringConvertUtils {
    private StringConvertUtils() {
    }

    public static String byteArrToHexStr(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(b & 0xFF);
        }
        return builder.toString();
    }

    public static String listToString(List<?> list, String separator) {
        return list.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
