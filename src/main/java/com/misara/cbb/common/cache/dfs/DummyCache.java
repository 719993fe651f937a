/*
 * File cache for a single node. set only checks that the path exists and returns its canonical
 * path as the id, and get returns that id unchanged, so nothing is zipped, copied or deleted.
 */
package com.misara.cbb.common.cache.dfs;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Standalone Item Cache
 */
public class DummyCache implements IFileCache {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(DummyCache.class);

    private static final DummyCache instance = new DummyCache();

    /**
     * Get dummyCache's instance
     * 
     * @return instance
     */
    public static DummyCache getInstance() {
        return instance;
    }

    @Override
    public String set(String filePath) throws IOException {
        File f = new File(filePath);
        if (!f.exists()) {
            LOGGER.error("FileCache: Input filePath is not exist: {}", filePath);
            throw new IOException("Invalid Input path");
        }
        return f.getCanonicalPath();
    }

    @Override
    public String get(String fileId) throws IOException {
        if (fileId == null || fileId.startsWith(DistributeCache.PREFIX)) {
            LOGGER.error("FileCache: Invalid file Id: {}", fileId);
            throw new IOException("Invalid fileId");
        }
        return fileId;
    }

}
