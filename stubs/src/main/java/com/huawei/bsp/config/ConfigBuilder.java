/*
 * Stand-in for platform code: reads an XML config file such as
 *   <config name="app"><param name="timeout">30</param><config name="db">...</config></config>
 * into a Config: <param> children are its params, <config> children its nested configs. A missing
 * param gives the default passed in, else "", false or 0 (the JVM locale for getLocale). A file
 * that cannot be parsed (DOCTYPE declarations are refused) gives null.
 */
package com.huawei.bsp.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.LocaleUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class ConfigBuilder {
    private ConfigBuilder() {
    }

    public static Config getConfig(File file) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return new XmlConfig(factory.newDocumentBuilder().parse(file).getDocumentElement());
        } catch (ParserConfigurationException | SAXException | IOException e) {
            return null;
        }
    }

    private static final class XmlConfig implements Config {
        private final String name;

        private final Map<String, Param> params = new LinkedHashMap<>();

        private final Map<String, Config> configs = new LinkedHashMap<>();

        XmlConfig(Element element) {
            name = element.getAttribute("name");
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    Element child = (Element) node;
                    if ("param".equals(child.getTagName())) {
                        Param param = new Param(child.getAttribute("name"), child.getTextContent().trim());
                        params.put(param.getName(), param);
                    } else if ("config".equals(child.getTagName())) {
                        XmlConfig config = new XmlConfig(child);
                        configs.put(config.getName(), config);
                    }
                }
            }
        }

        private <T> T value(String key, T def, Function<String, T> parse) {
            Param param = params.get(key);
            return param == null ? def : parse.apply(param.getValue());
        }

        @Override
        public boolean contains(String key) {
            return params.containsKey(key) || configs.containsKey(key);
        }

        @Override
        public boolean getBoolean(String key) {
            return getBoolean(key, false);
        }

        @Override
        public boolean getBoolean(String key, boolean def) {
            return value(key, def, Boolean::parseBoolean);
        }

        @Override
        public Config getConfig(String key) {
            return configs.get(key);
        }

        @Override
        public Collection<Config> getConfigs() {
            return new ArrayList<>(configs.values());
        }

        @Override
        public double getDouble(String key) {
            return getDouble(key, 0d);
        }

        @Override
        public double getDouble(String key, double def) {
            return value(key, def, Double::parseDouble);
        }

        @Override
        public float getFloat(String key) {
            return getFloat(key, 0f);
        }

        @Override
        public float getFloat(String key, float def) {
            return value(key, def, Float::parseFloat);
        }

        @Override
        public int getInt(String key) {
            return getInt(key, 0);
        }

        @Override
        public int getInt(String key, int def) {
            return value(key, def, Integer::parseInt);
        }

        @Override
        public Locale getLocale(String key) {
            return getLocale(key, Locale.getDefault());
        }

        @Override
        public Locale getLocale(String key, Locale def) {
            return value(key, def, LocaleUtils::toLocale);
        }

        @Override
        public long getLong(String key) {
            return getLong(key, 0L);
        }

        @Override
        public long getLong(String key, long def) {
            return value(key, def, Long::parseLong);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Collection<Param> getParams() {
            return new ArrayList<>(params.values());
        }

        @Override
        public String getString(String key) {
            return getString(key, "");
        }

        @Override
        public String getString(String key, String def) {
            return value(key, def, Function.identity());
        }
    }
}
