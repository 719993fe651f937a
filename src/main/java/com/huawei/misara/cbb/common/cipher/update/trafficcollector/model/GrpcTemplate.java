package com.huawei.misara.cbb.common.cipher.update.trafficcollector.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * gRPC 模板
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrpcTemplate {

    /**
     * 模版ID
     */
    private long templateid;

    /**
     * 模版名称
     */
    private String templatename;

    /**
     * 编码方式
     */
    private int encoding;

    /**
     * DSCP值
     */
    private int dscpvalue;

    /**
     * grpcPort
     */
    private int grpcport;

    /**
     * gRPC收集代理连接类型
     */
    private int connectiontype;

    /**
     * 单、双向认证方式
     */
    private int clientauth;

    /**
     * 是否例行
     */
    private int isdefault;

    /**
     * 用户名
     */
    private String username;

    /**
     * grpcPassword
     */
    private String grpcPassword;

    /**
     * Gets the value of templateid
     *
     * @return the templateid
     */
    public long getTemplateid() {
        // JSON keys follow these accessor names, e.g. "templateid" and "grpcport", not camel-case
        // forms; renaming an accessor changes the key.
        return templateid;
    }

    /**
     * Gets the value of templatename
     *
     * @return the templatename
     */
    public String getTemplatename() {
        return templatename;
    }

    /**
     * Gets the value of encoding
     *
     * @return the encoding
     */
    public int getEncoding() {
        return encoding;
    }

    /**
     * Gets the value of dscpvalue
     *
     * @return the dscpvalue
     */
    public int getDscpvalue() {
        return dscpvalue;
    }

    /**
     * Gets the value of grpcPort
     *
     * @return the grpcPort
     */
    public int getGrpcport() {
        // Reads "grpcport"; a payload sending "grpcPort" is an unknown key and is silently
        // ignored, leaving this at 0.
        return grpcport;
    }

    /**
     * Gets the value of connectiontype
     *
     * @return the connectiontype
     */
    public int getConnectiontype() {
        return connectiontype;
    }

    /**
     * Gets the value of clientauth
     *
     * @return the clientauth
     */
    public int getClientauth() {
        // Int fields default to 0 when their key is absent, so 0 cannot be told apart from a
        // missing value.
        return clientauth;
    }

    /**
     * Gets the value of isdefault
     *
     * @return the isdefault
     */
    public int getIsdefault() {
        return isdefault;
    }

    /**
     * Gets the value of username
     *
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Gets the value of grpcPassword
     *
     * @return the grpcPassword
     */
    public String getGrpcPassword() {
        // Unlike the other fields this key is camel-case: "grpcPassword".
        return grpcPassword;
    }

    /**
     * Sets the templateid to templateid
     *
     * @param templateid the templateid to set
     */
    public void setTemplateid(long templateid) {
        // Template ids are held as long, so ids above the int range are kept whole.
        this.templateid = templateid;
    }

    /**
     * Sets the templatename to templatename
     *
     * @param templatename the templatename to set
     */
    public void setTemplatename(String templatename) {
        this.templatename = templatename;
    }

    /**
     * Sets the encoding to encoding
     *
     * @param encoding the encoding to set
     */
    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    /**
     * Sets the dscpvalue to dscpvalue
     *
     * @param dscpvalue the dscpvalue to set
     */
    public void setDscpvalue(int dscpvalue) {
        this.dscpvalue = dscpvalue;
    }

    /**
     * Sets the grpcPort to grpcPort
     *
     * @param grpcport the grpcPort to set
     */
    public void setGrpcport(int grpcport) {
        this.grpcport = grpcport;
    }

    /**
     * Sets the connectiontype to connectiontype
     *
     * @param connectiontype the connectiontype to set
     */
    public void setConnectiontype(int connectiontype) {
        this.connectiontype = connectiontype;
    }

    /**
     * Sets the clientauth to clientauth
     *
     * @param clientauth the clientauth to set
     */
    public void setClientauth(int clientauth) {
        this.clientauth = clientauth;
    }

    /**
     * Sets the isdefault to isdefault
     *
     * @param isdefault the isdefault to set
     */
    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    /**
     * Sets the username to username
     *
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Sets the grpcPassword to grpcPassword
     *
     * @param grpcPassword the grpcPassword to set
     */
    public void setGrpcPassword(String grpcPassword) {
        this.grpcPassword = grpcPassword;
    }
}
