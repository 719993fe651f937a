/*
 * Static helpers for joining strings, detecting URL-encoded text and filling "{}" placeholders in
 * order; the private constructor blocks instantiation.
 */
package com.misara.cbb.common.util;

import com.huawei.baize.base.string.StringConvertUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 字符串工具
 */
public final class StrUtil {
    private StrUtil() {}

    public static String joinStr(String... strs) {
        List<String> list = new ArrayList<>();
        for (String str : strs) {
            list.add(str);
        }
        return StringConvertUtils.listToString(list, "_");
    }

    /**
     * True when UTF-8 URL decoding changes the string, e.g. "a%20b" becomes "a b"; plain "abc"
     * gives false, and an unsupported charset also gives true.
     */
    public static boolean isDecode(String str){
        try {
            String deStr = URLDecoder.decode(str,"UTF-8");
            return !deStr.equals(str);
        } catch (UnsupportedEncodingException e) {
       return true;
        }
    }

    public static String spliceStr(String baseStr, String... params) {
        String str = "";
        if (params.length > 0) {
            str = baseStr;
            for (String param : params) {
                // Each call replaces the leftmost remaining "{}", so spliceStr("a{}b{}", "1", "2")
                // gives "a1b2"; with no params the result is "" rather than baseStr.
                str = str.replaceFirst("\\{}", Matcher.quoteReplacement(param));
            }
        }
        return str;
    }
}
