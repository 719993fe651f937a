/*
 * Reads the service's manifest.json under the application share directory into a three-level map,
 * updates entries under "filelist" and writes the whole document back. Read and write failures are
 * logged and swallowed, so callers are not told whether the update happened.
 */
package com.misara.cbb.common.ssl.cert.snb;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.deploy.util.FileUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class DefaultCertChangeListenner implements CertChangeListener {
    private static final Logger LOGGER = OssLogFactory.getLogger(DefaultCertChangeListenner.class);
    /**
     * One mapper is shared by all calls; Jackson's ObjectMapper can be shared once it is
     * configured.
     */
    private static ObjectMapper objMapper = new ObjectMapper();

    /*
     * Merges the changed cert properties into the "filelist" section of the service's manifest.json.
     */
    @Override
    public void onChanged(String serviceId, String path, Map<String, Map<String, String>> serviceCertMap) {
        String filePath = new StringBuffer(DefaultEnvUtil.getAppShareDir()).append(File.separator)
            .append(path).append(File.separator).append("manifest.json").toString();
        try {
            // The whole document must fit the three-level map shape; a top-level value of another
            // shape makes readValue fail with an IOException.
            Map<String, Map<String, Map<String, String>>> readValue = objMapper.readValue(
                new File(filePath), new MapTypeReference());
            Map<String, Map<String, String>> filelist = readValue.get("filelist");
            for (Map.Entry<String, Map<String, String>> certEntry : serviceCertMap.entrySet()) {
                String cert = certEntry.getKey();
                Map<String, String> configs = certEntry.getValue();
                // Merges per key: given keys overwrite, other keys stay, and a cert not yet listed
                // gets a new entry. For example, {type: JKS, pwd: x} merged with {pwd: y} becomes
                // {type: JKS, pwd: y}.
                Map<String, String> certConfigs = filelist.getOrDefault(cert, new HashMap<>());
                for (Map.Entry<String, String> configEntry : configs.entrySet()) {
                    certConfigs.put(configEntry.getKey(), configEntry.getValue());
                }
                filelist.put(cert, certConfigs);
            }
            readValue.put("filelist", filelist);
            try (OutputStream outputStream = FileUtil.getFileOutputStream(new File(filePath))) {
                objMapper.writeValue(outputStream, readValue);
                LOGGER.warn("{} cert Configuaration update success", serviceId);
            }
        } catch (IOException e) {
            LOGGER.error("{} cert Configuaration update failed", serviceId);
        }
    }

    /**
     * This subclass keeps the nested generic type at runtime, so Jackson can build the typed maps
     * despite erasure.
     */
    private static class MapTypeReference extends
            TypeReference<Map<String, Map<String, Map<String, String>>>> {}
}
