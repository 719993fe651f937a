/*
 * Loads the node certificate settings once, during class initialisation. It reads a fixed JSON
 * file under the SSL root, cleans it with JsonSanitizer and maps it onto CertificateConfig with
 * Jackson. getClient and getServer then search that single parsed config by their type constants.
 * Nothing reloads it, so this instance never sees later changes to the file.
 */
package com.misara.cbb.common.ssl.cert;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.json.JsonSanitizer;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.misara.cbb.common.ssl.model.CertConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * CertificateConfigMgr.
 */
public class CertificateConfigMgr {
    private static final CertificateConfigMgr instance = new CertificateConfigMgr();

    private final Logger logger = OssLogFactory.getLog(CertificateConfigMgr.class);

    CertificateConfig certConfig;

    private CertificateConfigMgr() {
        initCertConfig();
    }

    /**
     * Returns the singleton instance.
     * @return instance
     */
    public static CertificateConfigMgr getInstance() {
        return instance;
    }

    private void initCertConfig() {
        try {
            String resourcePath = DefaultEnvUtil.getSslRoot() + "/pmnbicerts/nmcertconfig.json";
            byte[] mapData = Files.readAllBytes(Paths.get(resourcePath));
            // deserializING JSON to Object
            ObjectMapper objectMapper = new ObjectMapper();
            certConfig = objectMapper.readValue(JsonSanitizer.sanitize(new String(mapData, StandardCharsets.UTF_8)), CertificateConfig.class);
        } catch (IOException exp) {
            // Read and parse failures both land here, because Jackson's parse errors are
            // IOExceptions. They are only logged, certConfig stays null, and the getters fall back
            // to empty entries.
            logger.error("initResourceProp failed exception : {}", exp);
        }
    }

    /**
     * .
     * 
     * @return NodeCertInfo
     */
    public NodeCertInfo getClient() {
        // Fallback when the config did not load: an entry whose type is 0 and whose other fields
        // are null. If the config loaded but has no client entry, findNodeCertInfo returns a probe
        // of the same shape with the client type set instead.
        NodeCertInfo clientNodeCert = new NodeCertInfo();
        if (null != certConfig) {
            clientNodeCert = certConfig.findNodeCertInfo(CertConstants.CERT_CLIENT_NODE);
        }
        return clientNodeCert;
    }

    /**
     * .
     * 
     * @return NodeCertInfo
     */
    public NodeCertInfo getServer() {
        NodeCertInfo serverNodeCert = new NodeCertInfo();
        if (null != certConfig) {
            serverNodeCert = certConfig.findNodeCertInfo(CertConstants.CERT_SERVER_NODE);
        }
        return serverNodeCert;
    }
}
