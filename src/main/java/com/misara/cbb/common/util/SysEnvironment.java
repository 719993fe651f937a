/*
 * Derives the standard folders from two platform roots: the application root gives home, etc and
 * the per-application conf folders, and the OSS root gives the global etc folder. Paths are
 * rebuilt on every call, and none is stored here.
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;
import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Folders and locale of the running application, built on the platform environment.
 */
public final class SysEnvironment {
    private SysEnvironment() {
    }

    public static String getHome() {
        return DefaultEnvUtil.getAppRoot();
    }

    public static String getEtcPath() {
        return getHome() + File.separator + "etc";
    }

    public static String getGlobalEtcPath() {
        return DefaultEnvUtil.getOssRoot() + File.separator + "etc";
    }

    /**
     * For example, appName x under an application root of /app gives /app/etc/x/conf on Unix.
     */
    public static String getConfPath(String appName) {
        return getEtcPath() + File.separator + appName + File.separator + "conf";
    }

    /**
     * The locale named by the system property "locale" (such as en_US), else the JVM default.
     */
    public static Locale getLocale() {
        String locale = System.getProperty("locale");
        // An empty property counts as absent. A malformed one makes LocaleUtils.toLocale throw
        // IllegalArgumentException.
        return StringUtils.isEmpty(locale) ? Locale.getDefault() : LocaleUtils.toLocale(locale);
    }
}
