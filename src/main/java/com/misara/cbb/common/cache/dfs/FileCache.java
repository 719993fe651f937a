/*
 * Chooses, once when the class loads, which IFileCache the whole process uses: DistributeCache
 * when the node list names more than one node, otherwise the shared DummyCache instance.
 * getInstance only returns that choice, so a running process does not pick up later changes to the
 * node list.
 */
package com.misara.cbb.common.cache.dfs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File Cache Factory
 */
public class FileCache {
    private static IFileCache INSTANCE = null;
    private static final String NODELIST_FILE = "manager/etc/sysconf/nodelists.json";
    private static final Logger LOGGER = LoggerFactory
            .getLogger(FileCache.class);

    static {
        if (isDistribute()) {
            INSTANCE = new DistributeCache();
            LOGGER.error("It's distribute version, create DistributeCache");
        } else {
            INSTANCE = DummyCache.getInstance();
            LOGGER.error("It's standalone version, create DummyCache");
        }
    }

    /**
     * Get Cache's instance.
     * 
     * @return cache instance
     */
    public static IFileCache getInstance() {
        return INSTANCE;
    }

    private static boolean isDistribute() {
        boolean isDistribute = false;
        ObjectMapper mapper = new ObjectMapper();
        try {
            // The node list is read from beside the home folder; with home /opt/app/tenant, the
            // file is /opt/app/manager/etc/sysconf/nodelists.json.
            File tenantFile = new File(SysEnvironment.getHome());
            StringBuilder sb = new StringBuilder();
            sb.append(tenantFile.getParent()).append(File.separator)
                    .append(NODELIST_FILE);
            Map<String, Object> content = mapper.readValue(new File(sb.toString()),
                    Map.class);
            Map<String, Object> nodeList = (Map<String, Object>) content
                    .get("nodeList");
            // Two or more entries under "nodeList" select the distributed cache, and exactly one
            // entry selects the single-node cache.
            if (nodeList.size() > 1) {
                isDistribute = true;
            }
        } catch (IOException e) {
            // A missing or unparsable file leaves the result false, so the single-node DummyCache
            // is the fallback.
            LOGGER.error("Exception when parse nodelist");
        }

        return isDistribute;
    }

}
