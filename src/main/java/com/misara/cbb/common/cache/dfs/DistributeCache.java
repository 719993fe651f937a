package com.misara.cbb.common.cache.dfs;

import com.huawei.bsp.as.util.IOUtil;
import com.misara.cbb.common.cache.redis.RedisCache;
import com.misara.cbb.common.cache.util.FileUtils2;
import com.misara.cbb.common.util.UUIDUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;

/**
 * Distribute Item Cache
 */
public class DistributeCache implements IFileCache {
    /**
     * Prefix of distribute fileId.
     */
    public static final String PREFIX = "redis://";
    private static final Logger LOGGER = LoggerFactory
            .getLogger(DistributeCache.class);
    /**
     * 8 MiB is the largest chunk per list element; a 20 MiB zip becomes three elements of 8, 8 and
     * 4 MiB when each read fills the buffer.
     */
    private static final int BUFFERSIZE = (8 * 1024 * 1024);
    private static final String PERMISSION_FILE = "rwxr-----";
    /**
     * Set once by the constructor, which only this package can call; it lends pooled Jedis
     * connections that each method hands back as either healthy or broken.
     */
    private RedisCache cache = null;

    /**
     * The constructor of DistributeCache. Initial redis with name
     * "inventoryrdb"
     */
    DistributeCache() {
        String name = "inventoryrdb";
        RedisCache redisCache = new RedisCache(name);
        redisCache.setCacheName(name);
        cache = redisCache;
    }

    @Override
    public String set(String filePath) throws IOException {

        File inputFile = new File(filePath);

        if (!inputFile.exists()) {
            LOGGER.error("FileCache: Input filePath is not exist: {}", filePath);
            throw new IOException("Invalid Input path");
        }
        // The zip's absolute path is stored as the list's first element, so get recreates the zip
        // at that same path on the reading node.
        String zipFile = new ZipTool().zipFile(filePath);
        String fileId = PREFIX + UUIDUtils.createUuid();

        try {
            storeFile(fileId, zipFile);
            LOGGER.info("FileCache: Path {} stored", filePath);
            // The input is deleted only after storeFile succeeds, while the zip is deleted in the
            // finally block even when storing throws.
            removeFile(inputFile);
        } finally {
            removeFile(new File(zipFile));
        }
        return fileId;
    }

    /**
     * Files are deleted directly and folders through FileUtils2.deleteFolder; failures are only
     * logged, so cleanup never replaces the result or exception of set or get.
     */
    private void removeFile(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                if (!f.delete()) {
                    LOGGER.error("FileCache: Failed to delete file");
                }
            } else {
                try {
                    FileUtils2.deleteFolder(f.getCanonicalPath());
                } catch (IOException e) {
                    LOGGER.error("FileCache: Failed to delete file");
                }
            }
        }
    }

    @Override
    public String get(String fileId) throws IOException {

        File zipFile = restoreFile(fileId);
        LOGGER.info("FileCache: File {} restored", fileId);
        String zipFilePath = zipFile.getCanonicalPath();
        // Drops the last four characters of the zip path, so /data/x/report.zip gives
        // /data/x/report; the archive is then unzipped into that path's parent folder.
        String outputPath = zipFilePath.substring(0, zipFilePath.length() - 4);
        File outputFile = new File(outputPath);
        // getParent is null only for a path with no parent part; then nothing is unzipped, but the
        // path is still returned.
        if (null != outputFile.getParent()) {
            new ZipTool().unZipFile(zipFilePath, outputFile.getParent());
        }
        removeFile(zipFile);
        return outputPath;
    }

    private void storeFile(String id, String file) throws IOException {
        Jedis jedis = cache.getJedis();
        if (jedis == null) {
            LOGGER.error("FileCache: Failed to get jedis");
            throw new IOException("Failed to get jedis");
        }
        FileInputStream fis = null;
        try {
            // first list element is the file path, followed by the file content chunks
            jedis.rpush(id, file);
            // The expiry is set right after the first push, once the key exists. 10 * 60 seconds
            // gives get ten minutes before Redis drops the entry.
            jedis.expire(id.getBytes("UTF-8"), 10 * 60);
            int len = 0;
            File f = new File(file);
            fis = new FileInputStream(f);
            byte[] buffer = new byte[BUFFERSIZE];
            len = fis.read(buffer);
            // read returns -1 at end of file, which ends the loop.
            while (len > 0) {
                // rpush sends the whole array, so a short read is cut to len bytes; otherwise
                // stale bytes from the previous chunk would be stored.
                if (len < BUFFERSIZE) {
                    buffer = Arrays.copyOfRange(buffer, 0, len);
                }
                jedis.rpush(id.getBytes("UTF-8"), buffer);
                len = fis.read(buffer);
            }
            // The connection goes back to the pool on success and on a file error; on JedisException
            // it is marked broken instead.
            cache.returnJedis(jedis);
        } catch (JedisException e) {
            LOGGER.error("FileCache: Exception when store file in jedis", e);
            cache.returnBrokenJedis(jedis);
            throw new IOException("Failed to store file in  jedis", e);
        } catch (IOException e) {
            // the file could not be read; the connection itself is fine
            cache.returnJedis(jedis);
            throw e;
        } finally {
            if (fis != null) {
                IOUtil.closeIgnoringException(fis);
            }
        }
    }

    /**
     * Pops in the order storeFile pushed: first the zip path as a string, then each byte chunk
     * until lpop returns null. This drains the key, so a second call for the same id fails with
     * "Failed to get file from jedis".
     */
    private File restoreFile(String id) throws IOException {
        Jedis jedis = cache.getJedis();

        if (jedis == null) {
            LOGGER.error("FileCache: Failed to get jedis");
            throw new IOException("Failed to get jedis");
        }
        File f = null;
        FileOutputStream fos = null;
        boolean dirCheck = true;
        try {
            String file = jedis.lpop(id);
            if (file == null || file.isEmpty()) {
                LOGGER.error("FileCache: Failed to get file from jedis");
                throw new IOException("Failed to get file from jedis");
            }
            f = new File(file);
            if (f.exists()) {
                LOGGER.error("FileCache: zip file already exists, delete it, {}", file);
                boolean isSuccessful = f.delete();
                if (isSuccessful) {
                    LOGGER.warn("delete success");
                } else {
                    LOGGER.warn("delete fail");
                }
            }
            // The folder is the text before the last separator, so the stored path must contain
            // File.separator; otherwise lastIndexOf gives -1 and substring throws.
            File dirFile = new File(file.substring(0,
                    file.lastIndexOf(File.separator)));

            try {
                Set<PosixFilePermission> perms = PosixFilePermissions
                        .fromString(PERMISSION_FILE);
                Files.setPosixFilePermissions(dirFile.toPath(), perms);
            } catch (IOException e) {
                LOGGER.error("File permission set failed.");
            }

            if (!dirFile.exists()) {
                dirCheck = dirFile.mkdirs();
            }

            if (dirCheck) {
                fos = new FileOutputStream(f);
                byte[] buffer = jedis.lpop(id.getBytes("UTF-8"));
                while (buffer != null) {
                    fos.write(buffer, 0, buffer.length);
                    buffer = jedis.lpop(id.getBytes("UTF-8"));
                }
            }
            cache.returnJedis(jedis);
            return f;
        } catch (JedisException e) {
            LOGGER.error("FileCache: Exception when restore file from jedis", e);
            cache.returnBrokenJedis(jedis);
            if (null != f) {
                boolean isSuccessful = f.delete();
                if (isSuccessful) {
                    LOGGER.warn("delete success");
                } else {
                    LOGGER.warn("delete fail");
                }
            }
            throw new IOException("Failed to restore file from jedis", e);
        } catch (IOException e) {
            // the file could not be written; the connection itself is fine
            cache.returnJedis(jedis);
            throw e;
        } finally {
            if (fos != null) {
                IOUtil.closeIgnoringException(fos);
            }
        }
    }

}
