/*
 * Stand-in for platform code: resolves a message key in a locale from every i18n/messages bundle
 * on the class path (i18n/messages_<locale>.properties, falling back to i18n/messages.properties);
 * an unknown key gives "".
 */
package com.huawei.cloudsop.sys.util.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Tries candidate locales from the most specific down to the root, and for each one every matching
 * class-path file in loader order. The first file holding the key wins, and a read error returns
 * "" at once.
 */
public final class ResourceUtil {
    private static final ResourceBundle.Control CONTROL =
            ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    private ResourceUtil() {
    }

    public static String getMessage(String key, Locale locale) {
        for (Locale candidate : CONTROL.getCandidateLocales("", locale)) {
            String name = CONTROL.toResourceName(CONTROL.toBundleName("i18n/messages", candidate), "properties");
            try {
                Enumeration<URL> urls = ResourceUtil.class.getClassLoader().getResources(name);
                while (urls.hasMoreElements()) {
                    Properties properties = new Properties();
                    try (InputStream in = urls.nextElement().openStream()) {
                        properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    }
                    if (properties.containsKey(key)) {
                        return properties.getProperty(key);
                    }
                }
            } catch (IOException e) {
                return "";
            }
        }
        return "";
    }
}
