/*
 * With a single node in nodelists.json, FileCache works on the local disk. set returns the
 * canonical path of an existing file and leaves the file in place, and get hands back the same
 * path. Redis ids and missing files are refused. appRoot and the node list must be written before
 * the first getInstance in this JVM.
 */
package com.misara.cbb.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misara.cbb.common.cache.dfs.FileCache;
import com.misara.cbb.common.cache.dfs.IFileCache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * With one node in nodelists.json the file cache stays on the local disk. Runs in a JVM of its
 * own: FileCache picks its mode once.
 */
class StandaloneFileCacheTest {
    @Test
    void oneNodeKeepsFilesWhereTheyAre() throws Exception {
        Path root = Files.createTempDirectory("standalone");
        System.setProperty("appRoot", root.resolve("app").toString());
        Path nodes = root.resolve("manager/etc/sysconf/nodelists.json");
        Files.createDirectories(nodes.getParent());
        Files.writeString(nodes, "{\"nodeList\":{\"1\":{\"ip\":\"node1\"}}}");
        Path file = Files.writeString(root.resolve("data.txt"), "x");

        IFileCache files = FileCache.getInstance();
        // The ./ segment shows that the id is canonicalized: it equals getCanonicalPath of the
        // same file.
        String id = files.set(root.resolve("./data.txt").toString());
        assertEquals(file.toFile().getCanonicalPath(), id);
        assertTrue(Files.exists(file));
        assertEquals(id, files.get(id));
        assertThrows(IOException.class, () -> files.get("redis://abc"));
        assertThrows(IOException.class, () -> files.set(root.resolve("missing").toString()));
    }
}
