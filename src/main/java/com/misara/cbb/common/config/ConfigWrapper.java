/*
 * Forwards every Config call to a wrapped Config when one is present. When it is null, each method
 * returns a fixed fallback, so code holding a ConfigParser result can read values without checking
 * whether a file loaded. A fallback is the caller's default argument where one is given. Otherwise
 * it is false, 0, an empty string, an empty collection or the JVM default locale. getConfig(name)
 * is the exception and returns null.
 */
package com.misara.cbb.common.config;

import com.huawei.bsp.config.Config;
import com.huawei.bsp.config.Param;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

class ConfigWrapper implements Config {
    /**
     * Set once by the constructor and never replaced; null means no configuration was loaded.
     */
    private Config config;

    @Override
    public boolean contains(String name) {
        if(null != config) {
            return config.contains(name);
        }
        return false;
    }

    @Override
    public boolean getBoolean(String name) {
        if(null != config) {
            return config.getBoolean(name);
        }
        return false;
    }

    @Override
    public boolean getBoolean(String name, boolean def) {
        if(null != config) {
            return config.getBoolean(name, def);
        }
        return def;
    }

    /**
     * Returns null without a config, so a caller chaining a lookup onto a config from a missing
     * file must check before use.
     */
    @Override
    public Config getConfig(String name) {
        if(null != config) {
            return  config.getConfig(name);
        }
        return null;
    }

    @Override
    public Collection<Config> getConfigs() {
        if (null != config) {
            return config.getConfigs();
        }
        // Collections.emptyList() is immutable, so callers must not add to it.
        return Collections.emptyList();
    }

    @Override
    public double getDouble(String name) {
        if (null != config) {
            return config.getDouble(name);
        }
        return 0d;
    }

    @Override
    public double getDouble(String name, double def) {
        if (null != config) {
            return config.getDouble(name, def);
        }
        return def;
    }

    @Override
    public float getFloat(String name) {
        if (null != config) {
            return config.getFloat(name);
        }
        return 0f;
    }

    @Override
    public float getFloat(String name, float def) {
        if(null != config) {
            return config.getFloat(name, def);
        }
        return def;
    }

    @Override
    public int getInt(String name) {
        if (null != config) {
            return config.getInt(name);
        }
        return 0;
    }

    @Override
    public int getInt(String name, int def) {
        if (null != config) {
            return config.getInt(name, def);
        }
        return def;
    }

    @Override
    public Locale getLocale(String name) {
        if (null != config) {
            return config.getLocale(name);
        }
        // Locale.getDefault() is read on each call, so it follows later changes to the JVM
        // default.
        return Locale.getDefault();
    }

    @Override
    public Locale getLocale(String name, Locale def) {
        if (null != config) {
            return config.getLocale(name, def);
        }
        return def;
    }

    @Override
    public long getLong(String name) {
        if (null != config) {
            return config.getLong(name);
        }
        return 0L;
    }

    @Override
    public long getLong(String name, long def) {
        if (null != config) {
            return config.getLong(name, def);
        }
        return def;
    }

    @Override
    public String getName() {
        if (null != config) {
            return config.getName();
        }
        return "";
    }

    @Override
    public Collection<Param> getParams() {
        if (null != config) {
            return config.getParams();
        }
        return Collections.emptyList();
    }

    @Override
    public String getString(String name) {
        if (null != config) {
            return config.getString(name);
        }
        // Gives "" rather than null, so callers can use the result without a null check.
        return "";
    }

    @Override
    public String getString(String name, String def) {
        if (null != config) {
            return config.getString(name, def);
        }
        return def;
    }

    /**
     * Accepts null; ConfigParser passes null for lookups that fail.
     */
    public ConfigWrapper(Config config) {
        this.config = config;
    }
}
