/*
 * Describes one service's certificate configuration as a JSON bean: identity and names, a label,
 * localized texts, integer flags, a parent name and a nested SupportCertType. Three fields,
 * needRegist, path and certWhiteList, are write-only for Jackson, so they are filled when JSON is
 * read but left out when the object is written back. Unknown fields in the input are ignored.
 */
package com.misara.cbb.common.ssl.cert.snb.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Set;

/**
 * 服务证书配置信息
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceCertConfig
{
    
    // 服务ID
    private String serviceId;
    
    // 服务名
    private String serviceName;
    
    // 描述描述
    private String desc;
    
    // 是否注册服务
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Boolean needRegist;
    
    // 相对根目录
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private String path;
    
    // 允许获取证书白名单
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Set<String> certWhiteList;
    
    // 分组信息
    private String label;
    
    // 某个主键下的语言说明
    private Map<String, Map<String, String>> i18n;
    
    /**
     * Defaults to 1, so a config whose JSON omits this field keeps the value 1; isReportAlarm
     * likewise defaults to 1, while isMultiTenant and needReboot default to 0.
     */
    private int visible = 1;
    
    // 是否上传告警
    private int isReportAlarm = 1;
    
    // 是否属于多租户形态
    private int isMultiTenant;
    
    // 是否需要重启服务  1:重启，0:不重启
    private int needReboot;
    
    // 父级服务名
    private String parent;
    
    /**
     * Holds the nested certificate store and isolation settings, and is null when the input has no
     * such object.
     */
    private SupportCertType spCertType;
    
    public String getServiceId()
    {
        return serviceId;
    }
    
    public String getServiceName()
    {
        return serviceName;
    }
    
    public String getDesc()
    {
        return desc;
    }
    
    /**
     * Returns a boxed Boolean that is null when the input left it out, so callers must check for
     * null before unboxing it.
     */
    public Boolean getNeedRegist()
    {
        return needRegist;
    }

    public String getPath()
    {
        return path;
    }
    
    public Set<String> getCertWhiteList()
    {
        return certWhiteList;
    }
    
    public String getLabel()
    {
        return label;
    }
    
    /**
     * This is a map of maps that either level of may be null or empty, and the getter returns the
     * stored reference itself, not a copy.
     */
    public Map<String, Map<String, String>> getI18n()
    {
        return i18n;
    }
    
    public int getVisible()
    {
        return visible;
    }
    
    public int getIsReportAlarm()
    {
        return isReportAlarm;
    }
    
    public int getIsMultiTenant()
    {
        return isMultiTenant;
    }

    public int getNeedReboot()
    {
        return needReboot;
    }
    
    public String getParent()
    {
        return parent;
    }
    
    public SupportCertType getSpCertType()
    {
        return spCertType;
    }
    
    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }
    
    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }
    
    public void setDesc(String desc)
    {
        this.desc = desc;
    }
    
    /**
     * The setter carries the same write-only access as its field, so Jackson still uses it when
     * reading JSON even though the value is never written out.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setNeedRegist(Boolean needRegist)
    {
        this.needRegist = needRegist;
    }
    
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setPath(String path)
    {
        this.path = path;
    }
    
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setCertWhiteList(Set<String> certWhiteList)
    {
        this.certWhiteList = certWhiteList;
    }
    
    public void setLabel(String label)
    {
        this.label = label;
    }
    
    public void setI18n(Map<String, Map<String, String>> i18n)
    {
        this.i18n = i18n;
    }
    
    public void setVisible(int visible)
    {
        this.visible = visible;
    }
    
    public void setIsReportAlarm(int isReportAlarm)
    {
        this.isReportAlarm = isReportAlarm;
    }
    
    public void setIsMultiTenant(int isMultiTenant)
    {
        this.isMultiTenant = isMultiTenant;
    }

    public void setNeedReboot(int needReboot)
    {
        this.needReboot = needReboot;
    }

    public void setParent(String parent)
    {
        this.parent = parent;
    }

    public void setSpCertType(SupportCertType spCertType)
    {
        this.spCertType = spCertType;
    }
    
}
