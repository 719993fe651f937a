/*
 * Stand-in for platform code: the text of a message key in the JVM's locale (from the i18n/messages
 * bundles, as ResourceUtil resolves it) with {0}, {1}, ... filled from the arguments; an unknown
 * key gives "".
 */
package com.huawei.cloudsop.sys.util.i18n;

import java.text.MessageFormat;
import java.util.Locale;

public final class I18nUtil {
    private I18nUtil() {
    }

    public static String getMessage(String key, Object... args) {
        String text = ResourceUtil.getMessage(key, Locale.getDefault());
        return text.isEmpty() ? text : new MessageFormat(text, Locale.getDefault()).format(args);
    }
}
