/*
 * Stand-in for platform code: a named block of configuration holding params and nested configs.
 */
package com.huawei.bsp.config;

import java.util.Collection;
import java.util.Locale;

public interface Config {
    boolean contains(String name);

    boolean getBoolean(String name);

    boolean getBoolean(String name, boolean def);

    Config getConfig(String name);

    Collection<Config> getConfigs();

    double getDouble(String name);

    double getDouble(String name, double def);

    float getFloat(String name);

    float getFloat(String name, float def);

    int getInt(String name);

    int getInt(String name, int def);

    Locale getLocale(String name);

    Locale getLocale(String name, Locale def);

    long getLong(String name);

    long getLong(String name, long def);

    String getName();

    Collection<Param> getParams();

    String getString(String name);

    String getString(String name, String def);
}
