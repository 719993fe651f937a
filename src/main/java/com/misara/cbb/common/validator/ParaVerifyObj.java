/*
 * Holds one verification rule: the parameter name it applies to, the HTTP method and URL pattern
 * it is matched by, the datatype naming its verifier, bounds, forbidden characters, error code and
 * list size limit. Fields start from the constructor defaults, and the filter fills the remaining
 * unset ones in place from the first default rule.
 */
package com.misara.cbb.common.validator;

import com.misara.cbb.common.util.JsonUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

class ParaVerifyObj {

    /**
     * A zero error code is treated by the filter as unset and replaced with the default rule's
     * code.
     */
    public static final int ERRCODE_SUCCEED = 0;

    private String attr;
    /**
     * method and url start empty, so the rule is skipped during matching until both are set.
     */
    private String method = "";
    private String datatype;
    private String url = "";
    private BigInteger max;
    private BigInteger min;
    private String forbiddenchar;
    private String validator;
    private boolean required;
    private boolean cancelpublicforbidenchar;
    private int errorcode;
    private List<String> enumscope;
    /**
     * Upper bound on the elements of a list value, checked after it is unpacked.
     */
    protected int maxlistsize;
    protected int minRatio;
    protected int maxRatio;

    ParaVerifyObj() {
        this.attr = "";
        this.datatype = "";
        // min, max and forbiddenchar start non-null, so the filter's null checks fill them only
        // when a setter later stores null.
        this.min = BigInteger.ZERO;
        this.max = BigInteger.ZERO;
        this.minRatio = 0;
        this.maxRatio = ParaVerifyCfgFileObj.RATIO_MAX_VALUE;
        this.maxlistsize = ParaVerifyCfgFileObj.MAX_LIST_SIZE;
        this.errorcode = ERRCODE_SUCCEED;
        this.required = false;
        this.validator = "";
        this.enumscope = new ArrayList<>();
        this.forbiddenchar = "";
        this.cancelpublicforbidenchar = false;
    }

    String getUrl() {
        return url;
    }

    /**
     * Drops one trailing slash or backslash, then trims; the check runs before trimming, so
     * /v1/users/ becomes /v1/users while /v1/users/ followed by a space keeps its slash. Null or
     * empty is stored unchanged.
     */
    void setUrl(String strUrl) {
        if (null == strUrl || strUrl.isEmpty()) {
            this.url = strUrl;
        } else {
            String strTmp = strUrl;
            char ch = strTmp.charAt(strTmp.length() - 1);
            if ('/' == ch || '\\' == ch) {
                strTmp = strTmp.substring(0, strTmp.length() - 1);
            }
            this.url = strTmp.trim();
        }
    }

    @Override
    public String toString() {
        // Renders the rule through JsonUtil.toJson.
        return JsonUtil.toJson(this);
    }

    public int getMaxlistsize() {
        return maxlistsize;
    }

    public void setMaxlistsize(int maxlistsize) {
        this.maxlistsize = maxlistsize;
    }

    public int getMinRatio() {
        return minRatio;
    }

    public void setMinRatio(int minRatio) {
        this.minRatio = minRatio;
    }

    public int getMaxRatio() {
        return maxRatio;
    }

    public void setMaxRatio(int maxRatio) {
        this.maxRatio = maxRatio;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public BigInteger getMax() {
        return max;
    }

    public void setMax(BigInteger max) {
        this.max = max;
    }

    public BigInteger getMin() {
        return min;
    }

    public void setMin(BigInteger min) {
        this.min = min;
    }

    public String getForbiddenchar() {
        return forbiddenchar;
    }

    public void setForbiddenchar(String forbiddenchar) {
        this.forbiddenchar = forbiddenchar;
    }

    public String getValidator() {
        return validator;
    }

    public void setValidator(String validator) {
        this.validator = validator;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isCancelpublicforbidenchar() {
        return cancelpublicforbidenchar;
    }

    public void setCancelpublicforbidenchar(boolean cancelpublicforbidenchar) {
        this.cancelpublicforbidenchar = cancelpublicforbidenchar;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter the rule.
     */
    public List<String> getEnumscope() {
        return enumscope;
    }

    public void setEnumscope(List<String> enumscope) {
        this.enumscope = enumscope;
    }

}
