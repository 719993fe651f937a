/*
 * Holds one right.json entry: method, path regex, rightid, licensekey, sign and optional
 * comma-separated domains. Its setters trim values, so signatures are computed over the trimmed
 * strings.
 */
package com.misara.cbb.common.filter;

import org.apache.commons.lang3.builder.ToStringBuilder;

class URLRightObj {
    /**
     * Method and path default to empty strings rather than null.
     */
    private String method = "";

    private String path = "";

    private String rightid;

    private String licensekey;

    private String sign;

    private String domains;

    String getMethod() {
        return method;
    }

    void setMethod(String method) {
        // Requires a non-null method.
        this.method = method.trim();
    }

    String getPath() {
        return path;
    }

    void setPath(String path) {

        // Requires a non-empty path. One trailing slash is removed before trimming, so "/user/"
        // becomes "/user", but "/user/ " only loses its space and stays "/user/".
        if (path.charAt(path.length() - 1) == '/') {
            //去掉路径末尾的/
            path = path.substring(0, path.length() - 1);
        }

        this.path = path.trim();
    }


    String getRightid() {
        return rightid;
    }

    void setRightid(String rightid) {
        this.rightid = rightid == null ? null : rightid.trim();
    }

    String getLicensekey() {
        return licensekey;
    }

    void setLicensekey(String licensekey) {
        this.licensekey = licensekey == null ? null : licensekey.trim();
    }

    String getSign() {
        return sign;
    }

    void setSign(String sign) {
        this.sign = sign == null ? null : sign.trim();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public String getDomains() {
        return domains;
    }

    public void setDomains(String domains) {
        // Stored untrimmed; authDomains lower-cases and splits it at each comma.
        this.domains = domains;
    }
}
