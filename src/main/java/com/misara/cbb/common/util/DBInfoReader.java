/*
 * Finds a data-source file in the datasource folder under SysEnvironment.getEtcPath and parses it
 * with JsonUtil into a map from name to entry. readRedisInfo only supplies the default file name
 * and then delegates to readDbInfo.
 */
package com.misara.cbb.common.util;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * Reads the data-source files of <appRoot>/etc/datasource: each is a JSON object from a database
 * or Redis name to its entry (type, serverName, port, accessHost, accessPort, user, passwd, with
 * passwd encrypted under the shared key).
 */
public final class DBInfoReader {
    public static final String TYPE = "type";

    private static final String REDIS_FILE = "redis.json";

    private DBInfoReader() {
    }

    /**
     * The entries of the data-source file jsonName; empty when the file is absent.
     */
    public static Map<String, Map<String, Object>> readDbInfo(String jsonName) {
        File file = new File(SysEnvironment.getEtcPath() + File.separator + "datasource", jsonName);
        // isFile is false both for a missing path and for a folder, so neither reaches the parser.
        Map<String, Map<String, Object>> info = file.isFile()
                ? JsonUtil.fromFile(file, new TypeReference<Map<String, Map<String, Object>>>() { })
                : null;
        // A null result from JsonUtil.fromFile also becomes an empty map, so this method never
        // returns null. Collections.emptyMap cannot be changed, so a caller must copy the result
        // before adding to it.
        return info == null ? Collections.emptyMap() : info;
    }

    /**
     * The Redis entries of redis.json, or of the named file when a name is given.
     */
    public static Map<String, Map<String, Object>> readRedisInfo(String jsonName) {
        return readDbInfo(jsonName == null ? REDIS_FILE : jsonName);
    }
}
