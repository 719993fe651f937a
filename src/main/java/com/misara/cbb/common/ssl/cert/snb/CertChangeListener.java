package com.misara.cbb.common.ssl.cert.snb;

import java.util.Map;

/**
 * Notified after a service's certs are refreshed, with the changed properties grouped by cert tag.
 */
public interface CertChangeListener {
    /**
     * Callback method while fetch updated SnbCert from SNB.
     *
     * @param serviceName : Service for which cert is updated.
     * @param application : relative path of the service's cert directory.
     * @param serviceCertMap : Map of Cert tag to Map of key and value of cert properties.
     */
    public void onChanged(String serviceName,String application,
            Map<String, Map<String,String>> serviceCertMap);

}
