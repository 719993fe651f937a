/*
 * Loads, once when the enum class initializes, the list of services whose certificates are
 * managed, and reads per-certificate passwords from manifest.json files under the app share
 * directory. The single constant's constructor parses cert_service_config.json into
 * serviceCertConfigs. getServiceCertConifgs returns that list as is, and getServiceCertConifg
 * searches it by service ID. getCertConfig and getCertWords read a manifest shaped as {"filelist":
 * {certName: {"storePass": ..., "keyPass": ...}}} on every call, without caching. IOExceptions
 * while reading are logged and turn into empty results.
 */
package com.misara.cbb.common.ssl.cert.snb.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.as.util.IOUtil;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.misara.cbb.common.ssl.cert.snb.req.ServiceCertConfig;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 配置类-配置所有需要纳管证书的服务 <p>
 * 
 * 需要串接证书服务的需要按照本配置文件进行配置 <p>
 */
public enum CertConfigurator {

    /**
     * 证书服务信息配置读取文件 <p>
     * 
     * 配置当前APP需要纳管证书的所有服务
     */
    INSTANCE;

    /**
     * Enum constants are created before the other static fields, so this path and objMapper are
     * still null while the constructor runs; the constructor must not use them.
     */
    private static final String APP_SHARE_PATH = DefaultEnvUtil.getAppShareDir() + File.separator;

    // manifest.json中的证书文件列表
    private static final String FILE_LIST = "filelist";

    // 证书 仓库口令
    private static final String STORE_STR = "storePass";

    // 证书私钥识别码
    private static final String KEY_STR = "keyPass";

    /**
     * 证书服务配置内容 <p>
     */
    private List<ServiceCertConfig> serviceCertConfigs;

    /**
     * 初始化证书服务配置信息 <p>
     */
    CertConfigurator() {

        Logger logger = OssLogFactory.getLogger(CertConfigurator.class);

        InputStream filestream = null;

        try {

            // Instance field initializers run before the constructor body, so jsonFile, declared
            // further down, is already set here.
            File config = FileUtils.getFile(jsonFile);
            if (null == config) {
                serviceCertConfigs = Collections.emptyList();
                return;
            }
            filestream = FileUtils.openInputStream(config);
            // Parsed with JsonUtil's shared mapper into a List<ServiceCertConfig>;
            // ListTypeReference keeps the element type that generic erasure would otherwise lose.
            serviceCertConfigs = JsonUtil.getMapper().readValue(filestream, new ListTypeReference());

        } catch (IOException e) {
            logger.error("parse cert service config error");
            // openInputStream throws for a missing file, so an absent config and an unreadable one
            // both end here with an empty list and nothing to register.
            serviceCertConfigs = Collections.emptyList();
        } finally {
            IOUtil.closeIgnoringException(filestream);
        }
    }

    private static final class ListTypeReference extends TypeReference<List<ServiceCertConfig>> {
    }

    /**
     * Fixed location: <app root>/module/cert_service/cert_service_config.json, which getConifgFile
     * also reports.
     */
    String jsonFile = DefaultEnvUtil.getAppRoot() + File.separator + "module" + File.separator + "cert_service"
            + File.separator + "cert_service_config.json";

    /**
     * 获取证书服务配置列表 <p>
     *
     * @return 证书服务配置列表
     */
    public List<ServiceCertConfig> getServiceCertConifgs() {
        // Returns the list held by the singleton itself, or an immutable empty list when loading
        // failed, so all callers share the same instance.
        return serviceCertConfigs;
    }

    /**
     * 获取证书服务配置 <p>
     *
     * @param serviceId 纳管的证书服务ID
     * @return 证书服务配置信息
     */
    public ServiceCertConfig getServiceCertConifg(String serviceId) {

        if (StringUtils.isEmpty(serviceId)) {
            return null;
        }

        // Linear scan that returns the first config whose service ID equals the argument; null or
        // empty IDs and unknown IDs both give null.
        for (ServiceCertConfig certConfig : serviceCertConfigs) {
            if (serviceId.equals(certConfig.getServiceId())) {
                return certConfig;
            }
        }
        return null;
    }

    /**
     * 获取证书服务配置文件 <p>
     *
     * @return 证书服务配置文件所在地址
     */
    public String getConifgFile() {
        return jsonFile;
    }

    private static ObjectMapper objMapper = new ObjectMapper();

    /**
     * 读取证书文件compont下面的manifest.json文件 <p>
     * 
     * @param path 证书的路径
     * @param certName 证书名称
     * @return 证书对应的两个密码
     */
    public Map<String, String> getCertConfig(String path, String certName) {
        Logger logger = OssLogFactory.getLogger(CertConfigurator.class);
        // The path is <app share dir>/<path>/manifest.json, with a separator on both sides of
        // path. getCertWords instead expects a trailing separator and a preset folder.
        StringBuffer filePath = new StringBuffer(DefaultEnvUtil.getAppShareDir());
        filePath.append(File.separator).append(path).append(File.separator)
                .append("manifest.json");

        // 接受证书的pwd值
        Map<String, String> result = Collections.emptyMap();

        try {
            Map<String, Map<String, Map<String, String>>> readValue = objMapper.readValue(new File(filePath.toString()),
                    new MapTypeReference());

            if (readValue == null || readValue.isEmpty()) {
                return result;
            }

            // 获取证书对应的filelist
            Map<String, Map<String, String>> filelist = readValue.get(FILE_LIST);
            if (filelist == null || filelist.isEmpty()) {
                return result;
            }

            // 获取证书对应的两个密码
            result = filelist.get(certName);
            // An unknown certName gives an empty map, so the caller gets no passwords rather than
            // null; an IO failure below also leaves the empty map.
            if (result == null) {
                result = Collections.emptyMap();
            }

        } catch (IOException e) {
            logger.error("json string to bean failed");
        }

        return result;
    }

    /**
     * HashMap<String, Map<String, String>> 增加一层Map
     */
    private static final class MapTypeReference
            extends TypeReference<Map<String, Map<String, Map<String, String>>>> {
    }

    /**
     * 获取证书文件compont下面的manifest.json文件的证书密码
     *
     * @param certPath 证书的路径
     * @return certName 证书名称，KeyStorePass , KeyPass密码
     */
    public Map<String, Map<String, String>> getCertWords(String certPath) {
        Logger logger = OssLogFactory.getLogger(CertConfigurator.class);

        //  证书密码 value 中storePassword keyPassword
        Map<String, Map<String, String>> certWords = new HashMap<String, Map<String, String>>();

        // No separator is added after certPath, so it must end with one: certPath "kafka/" gives
        // <app share dir>/kafka/preset/manifest.json.
        String filePath = APP_SHARE_PATH + certPath + "preset" + File.separator + "manifest.json";

        try {
            String jsonContent = FileUtils.readFileToString(new File(filePath), "UTF-8");
            Map<String, Map<String, Map<String, String>>> certInfo = JsonUtil.fromJson(jsonContent,
                    new CertTypeReference());
            Map<String, Map<String, String>> filelist = certInfo.get(FILE_LIST);
            for (Map.Entry<String, Map<String, String>> fileEntry : filelist.entrySet()) {
                //证书密码 value 中storePassword keyPassword
                String storeStr = "";
                String keyStr = "";
                // Only storePass and keyPass are copied; other fields in the entry are ignored,
                // and a missing one stays as the empty string.
                for (Map.Entry<String, String> passEntry : fileEntry.getValue().entrySet()) {
                    if (STORE_STR.equals(passEntry.getKey())) {
                        storeStr = passEntry.getValue();
                    }
                    if (KEY_STR.equals(passEntry.getKey())) {
                        keyStr = passEntry.getValue();
                    }
                }

                Map<String, String> pwMap = new HashMap<String, String>();
                pwMap.put(STORE_STR, storeStr);
                pwMap.put(KEY_STR, keyStr);

                String fileName = fileEntry.getKey();
                // Each certificate name maps to a fresh two-key map, e.g. {"a.p12": {"storePass":
                // "x"}} yields {"a.p12": {"storePass": "x", "keyPass": ""}}.
                certWords.put(fileName, pwMap);
            }
        } catch (IOException e) {
            logger.error("parse cert service config error");
        }

        return certWords;
    }

    /**
     * manifest.json内容的类型引用
     */
    private static class CertTypeReference
            extends TypeReference<Map<String, Map<String, Map<String, String>>>> {
    }
}
