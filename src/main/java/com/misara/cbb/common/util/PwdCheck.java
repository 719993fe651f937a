/*
 * Rates a password by how many of four character classes it contains: lower case, upper case,
 * digits, and one of a fixed set of special characters. It passes when both the length and the
 * class count reach the given minimums; the one-argument form uses 6 and 3.
 */
package com.misara.cbb.common.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * 密码强度校验类
 */
public class PwdCheck {

    /**
     * 默认校验条件  -- 密码长度大于等于6位，必须具有大写字母、小写字母、数字和特殊字符中的三种及以上组合
     */
    private static final int defaultLenth = 6;
    /* 密码规则：满足几种字符 */
    private static final int noteNum = 3;

    /**
     * 按默认条件校验密码强度
     *
     * @param value 需要校验的文本
     * @return 返回true，则代表校验通过，返回false，代表校验未通过
     */
    public static boolean checkPasswordStrength(String value) {
        return checkPasswordStrengthByInputPara(value, defaultLenth, noteNum);
    }

    /**
     * 校验密码强度  - 直接传入需要的校验条件
     * @param value 需要校验的文本
     * @param needPwdLength 需要校验的长度  - 传入正整数即可
     * @param needNoteTypeNum 需要校验的种类  - 传入正整数即可
     * @return 返回true，则代表校验通过，返回false，代表校验未通过
     */
    public static boolean checkPasswordStrengthByInputPara(String value, int needPwdLength ,int needNoteTypeNum) {

        if (null == value || value.isEmpty()) {
            return false;
        }

        // Length is measured before normalization, in the raw string's UTF-16 units.
        if (value.length() < needPwdLength) {
            return false;
        }

        final String SPECIFICTCHAR = "`~!@#$%^&*()-_=+\\|[{}];:'\",<.>/? ";

        // 将字符串标准化
        value = Normalizer.normalize(value, Normalizer.Form.NFKC);

        Pattern number = Pattern.compile("\\d+");

        // 小写字母
        Pattern lowerCase = Pattern.compile("[a-z]+");

        // 大写字母
        Pattern upperCase = Pattern.compile("[A-Z]+");

        int lowerCaseSum = lowerCase.matcher(value).find() ? 1 : 0;
        int upperCaseSum = upperCase.matcher(value).find() ? 1 : 0;
        int numberSum = number.matcher(value).find() ? 1 : 0;
        int specialSum = checkSpecialChar(value, SPECIFICTCHAR) ? 1 : 0;

        // Each class adds at most 1, so the count runs from 0 to 4: "abc123" scores 2 and fails
        // the default, while "Abc123" scores 3 and passes; a required count above 4 can never be
        // met.
        int noteTypeNum = lowerCaseSum + upperCaseSum + numberSum + specialSum;
        if (noteTypeNum < needNoteTypeNum) {
            return false;
        }

        return true;
    }

    /**
     * 检查字符串中是否存在特殊字符，包含：` ~ ! @ # $ % ^ & * ( ) - _ = + \ | [ { } ] ; : ' " , < . > / ? 和" "
     *
     * @param str 输入的字符串
     * @param validationChar 特殊字符集
     * @return 返回校验结果
     */
    private static boolean checkSpecialChar(String str, String validationChar) {

        char[] chars = validationChar.toCharArray();
        for (char c : chars) {
            // One occurrence of any listed character is enough, and a space counts.
            if (str.indexOf(c) >= 0) {
                return true;
            }
        }

        return false;
    }
}
