package com.misara.cbb.common.cache.dfs;

import java.io.IOException;

/**
 * Api for File Cache.
 * 
 */
public interface IFileCache {
    /**
     * Compress the File in filePath, and store it in Cache if possible.
     * 
     * @param filePath path of the file
     * @return cached file's id.
     * @throws IOException if failed to get the file or failed to store in cache.
     */
	String set(String filePath) throws IOException;
    
	/**
     * Restore file from cache, and the file will be delete after get.
     * If it's stored in distributeCache, decompress it.
     * 
     * @param fileId the inventory's id.
     * @return file's path
     * @throws IOException if failed to get from cache or decompress.
     */
    String get(String fileId) throws IOException;
}
