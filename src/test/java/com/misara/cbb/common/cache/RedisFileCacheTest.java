package com.misara.cbb.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misara.cbb.common.RedisServer;
import com.misara.cbb.common.ToolRunner;
import com.misara.cbb.common.cache.api.ICache;
import com.misara.cbb.common.cache.dfs.FileCache;
import com.misara.cbb.common.cache.dfs.IFileCache;
import com.misara.cbb.common.cache.redis.CacheFactory;
import com.misara.cbb.common.cache.redis.RedisCache;
import com.misara.cbb.common.cache.util.CacheUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * Redis caches and the distributed file cache against a redis-server that requires the auth
 * string name@user@password. Runs in a JVM of its own: FileCache picks its mode once.
 */
class RedisFileCacheTest {
    /**
     * Shared by all tests; each uses its own folder (work, work2, work3) so moved or restored
     * files do not collide.
     */
    private static Path root;

    private static RedisServer redis;

    @BeforeAll
    static void start() throws Exception {
        root = Files.createTempDirectory("cache");
        Path app = root.resolve("app");
        System.setProperty("appRoot", app.toString());
        // Set before ToolRunner.encrypt below, so the passwd written to redis.json is encrypted
        // under the keys this JVM reads.
        ToolRunner.useOssRoot(root.resolve("oss"));
        // The auth string matches the datasource written next: name inventoryrdb, user app, and
        // the plain password that is encrypted into passwd.
        redis = new RedisServer("inventoryrdb@app@secret", root.resolve("redis"));
        Files.createDirectories(app.resolve("etc/datasource"));
        Files.writeString(app.resolve("etc/datasource/redis.json"), "{\"inventoryrdb\":{\"serverName\":\"127.0.0.1\","
                + "\"port\":" + redis.port + ",\"user\":\"app\",\"passwd\":\"" + ToolRunner.encrypt("secret") + "\"}}");
        // maxActive=7 is checked later as the pool's maxTotal in
        // factoryHandsOutOneAuthenticatedCachePerName.
        Files.writeString(app.resolve("etc/redis.properties"), "redis.pool.maxActive=7\nredis.pool.maxIdle=3\n"
                + "redis.pool.maxWait=500\nredis.pool.testOnBorrow=true\n");
        Path nodes = root.resolve("manager/etc/sysconf/nodelists.json");
        Files.createDirectories(nodes.getParent());
        // Two entries under nodeList put FileCache in its distributed mode;
        // StandaloneFileCacheTest uses one.
        Files.writeString(nodes, "{\"nodeList\":{\"1\":{\"ip\":\"node1\"},\"2\":{\"ip\":\"node2\"}}}");
    }

    @AfterAll
    static void stop() throws Exception {
        redis.close();
    }

    @Test
    void factoryHandsOutOneAuthenticatedCachePerName() {
        ICache cache = new CacheFactory().createCache("inventoryrdb");
        // A second factory returns the very same object, so caches are shared per name across
        // factory instances.
        assertSame(cache, new CacheFactory().createCache("inventoryrdb"));
        Jedis jedis = ((RedisCache) cache).getJedis();
        // The server refuses commands without authentication, so this round trip shows the pool
        // authenticated with the decrypted password.
        jedis.set("greeting", "hello");
        assertEquals("hello", jedis.get("greeting"));
        ((RedisCache) cache).returnJedis(jedis);
        // maxActive from redis.properties maps onto the pool config's maxTotal.
        assertEquals(7, new CacheUtil("inventoryrdb").getPoolConfig().getMaxTotal());
    }

    @Test
    void distributedCacheMovesFilesThroughRedisOnce() throws Exception {
        IFileCache files = FileCache.getInstance();
        Path file = Files.createDirectories(root.resolve("work")).resolve("report.csv");
        Files.writeString(file, "a,b\n1,2\n");
        String id = files.set(file.toString());
        assertTrue(id.startsWith("redis://"), id);
        assertFalse(Files.exists(file));
        // get writes the file back at its canonical path and returns that path.
        assertEquals(file.toFile().getCanonicalPath(), files.get(id));
        assertEquals("a,b\n1,2\n", Files.readString(file));
        // Fetching the same id a second time fails, so an entry can be taken out only once.
        assertThrows(IOException.class, () -> files.get(id));
        assertThrows(IOException.class, () -> files.get("redis://never-stored"));
        // A path that does not exist gives an IOException rather than an id.
        assertThrows(IOException.class, () -> files.set(root.resolve("missing").toString()));
    }

    @Test
    void distributedCacheRestoresNestedFolders() throws Exception {
        Path folder = root.resolve("work2/export");
        Files.createDirectories(folder.resolve("sub/deeper"));
        Files.writeString(folder.resolve("top.txt"), "top");
        Files.writeString(folder.resolve("sub/deeper/leaf.txt"), "leaf");
        IFileCache files = FileCache.getInstance();
        String id = files.set(folder.toString());
        assertFalse(Files.exists(folder));
        // The returned path is not checked here; the test only checks that both levels of nested
        // files reappear with their contents.
        files.get(id);
        assertEquals("top", Files.readString(folder.resolve("top.txt")));
        assertEquals("leaf", Files.readString(folder.resolve("sub/deeper/leaf.txt")));
    }

    @Test
    void aFolderThatFailsToZipIsKept() throws Exception {
        Path folder = Files.createDirectories(root.resolve("work3/linked"));
        Files.writeString(folder.resolve("a.txt"), "a");
        // the link and its target give the same entry, which the zip refuses
        Files.createSymbolicLink(folder.resolve("b.txt"), folder.resolve("a.txt"));
        // The IOException leaves the folder and its files in place rather than removing them.
        assertThrows(IOException.class, () -> FileCache.getInstance().set(folder.toString()));
        assertEquals("a", Files.readString(folder.resolve("b.txt")));
        // No partial archive named after the folder plus .zip is left next to it.
        assertFalse(Files.exists(root.resolve("work3/linked.zip")));
    }
}
