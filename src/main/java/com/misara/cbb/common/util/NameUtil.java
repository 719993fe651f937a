/*
 * Builds and parses numeric column names of the form r<spec>_p<prop> for inventory properties and
 * r<spec>_i<indicator> for indicators. Names that are not numeric ids, such as res_ins_id, pass
 * through unchanged.
 */
package com.misara.cbb.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 生成数据库列名
 * 格式定义:R[1234567890]_(?:P|p)[1234567890]
 * Column Name Constant Rule:
 * 1、pattern is R[1234567890]+_P[1234567890]+.E.g:R234_P355
 * 2、pattern is R[1234567890]+_I[1234567890]+.E.g:R234_I355
 * 3、pattern is res_ins_id.
 * 4、others is props,indicators.
 *
 */
public final class NameUtil {

    /**
     * 资源ID字典
     */
    public static final String RES_INS_ID = "res_ins_id";

    private static final int DEFAULT_LENGTH  = 3;

    private static final int TWO_VALUE = 2;

    private NameUtil(){

    }
    /**
     * 获取库存的属性列名
     *
     * @param resSpecId
     *            资源规格ID
     * @param propertyId
     *            资源属性ID
     * @return 属性列名
     */
    public static String getInvColName(String resSpecId, String propertyId) {
        // A null propertyId fails isNumeric and is returned as null. For example, "5" and "12"
        // give "r5_p12".
        if (RES_INS_ID.equals(propertyId)) {
            return propertyId;
        }
        if (!StringUtils.isNumeric(propertyId)) {
            return propertyId;
        }
        return "r" + resSpecId + "_p" + propertyId;
    }

    /**
     * 获取历史数据的指标列名
     *
     * @param resSpecId
     *            资源规格ID
     * @param indicatorId
     *            指标ID
     * @return 指标列名
     */
    public static String getDataColName(String resSpecId, String indicatorId) {
        if (!StringUtils.isNumeric(indicatorId)) {
            return indicatorId;
        }
        return "r" + resSpecId + "_i" + indicatorId;
    }

    /**
     * 解析库存的属性列名
     *
     * @param colName
     *            属性列名
     * @return [资源规格ID,资源属性ID]
     */
    public static String[] parseInvColName(String colName) {
        // The leading R or r is a real match at index 0, so the split keeps an empty first
        // element. For example, "R234_P355" gives ["", "234", "355"], which has three parts and
        // returns ["234", "355"]. Any other part count returns an empty array.
        String[] ss = colName.split("^R|_P|^r|_p");
        if (DEFAULT_LENGTH == ss.length) {
            return new String[] { ss[1], ss[TWO_VALUE] };
        }
        return new String[0];
    }

    /**
     * 解析历史数据的指标列名
     *
     * @param colName
     *            指标列名
     * @return [资源规格ID,指标ID]
     */
    public static String[] parseDataColName(String colName) {
        String[] ss = colName.split("^R|_I|^r|_i");
        if (DEFAULT_LENGTH == ss.length) {
            return new String[] { ss[1], ss[TWO_VALUE] };
        }
        return new String[0];
    }

    /**
     * 判断是否库存的属性列名 格式为 r_p或 R_P
     *
     * @param name
     *            列名
     * @return true/false
     */
    public static boolean isInvColName(String name) {
        // The case must be consistent: "R1_P2" and "r1_p2" match, but "R1_p2" does not.
        return null != name && name.matches("R[\\d]++_P[\\d]++|r[\\d]++_p[\\d]++");
    }

    /**
     * 判断是否历史数据的列名 格式为 r_i或 R_I
     *
     * @param name
     *            列名
     * @return true/false
     */
    public static boolean isDataColName(String name) {
        return null != name && name.matches("R[\\d]++_I[\\d]++|r[\\d]++_i[\\d]++");
    }
}
