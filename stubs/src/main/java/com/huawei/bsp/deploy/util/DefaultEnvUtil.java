/*
 * Stand-in for platform code: the deployment environment. Each getter reads the system property
 * named after it; appRoot falls back to the working directory, appShareDir, ossRoot and appLogDir
 * to appRoot, sslRoot to <ossRoot>/etc/ssl, and the names to "".
 */
package com.huawei.bsp.deploy.util;

import java.io.File;

public final class DefaultEnvUtil {
    private DefaultEnvUtil() {
    }

    public static String getAppRoot() {
        return System.getProperty("appRoot", System.getProperty("user.dir"));
    }

    public static String getAppShareDir() {
        return System.getProperty("appShareDir", getAppRoot());
    }

    public static String getOssRoot() {
        return System.getProperty("ossRoot", getAppRoot());
    }

    public static String getSslRoot() {
        return System.getProperty("sslRoot", getOssRoot() + File.separator + "etc" + File.separator + "ssl");
    }

    public static String getAppLogDir() {
        return System.getProperty("appLogDir", getAppRoot());
    }

    public static String getAppName() {
        return System.getProperty("appName", "");
    }

    public static String getAppVersion() {
        return System.getProperty("appVersion", "");
    }

    public static String getProcessName() {
        return System.getProperty("processName", "");
    }
}
