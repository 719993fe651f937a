/*
 * Stand-in for platform code: string conversions, here the joining of a list's items.
 */
package com.huawei.baize.base.string;

import java.util.List;
import java.util.stream.Collectors;

public final class StringConvertUtils {
    private StringConvertUtils() {
    }

    public static String listToString(List<?> list, String separator) {
        return list.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
