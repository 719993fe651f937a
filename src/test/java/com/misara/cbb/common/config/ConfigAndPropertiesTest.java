/*
 * Checks the bundle configuration reader, the properties manager, exception texts taken from a
 * resource bundle, and the process-wide uncaught exception handler. setUp sets appRoot to a JUnit
 * temp directory and appdir to proc. bundleFile writes under <appRoot>/proc/com.utraffic.demo,
 * where ConfigParser.getConfig() finds etc/demo_config.xml as its default file. Whether the
 * handler ends the process is observed from outside, through ThreadDeath's output when ToolRunner
 * runs it.
 */
package com.misara.cbb.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.bsp.config.Config;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.common.ToolRunner;
import com.misara.cbb.common.domain.util.DomainInfoUtil;
import com.misara.cbb.common.exception.MisaRaException;
import com.misara.cbb.common.util.ProcessExceptionUtil;
import com.misara.cbb.common.util.PropertiesManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Bundle configuration files, properties files, exception texts and the process exception handler.
 */
class ConfigAndPropertiesTest {
    @TempDir
    Path root;

    @BeforeEach
    void setUp() {
        System.setProperty("appRoot", root.toString());
        System.setProperty("appdir", "proc");
    }

    /**
     * Creates missing parent folders and returns the written path; relative is taken as given, so
     * a test can place files anywhere below the bundle folder.
     */
    private Path bundleFile(String relative, String content) throws Exception {
        Path file = root.resolve("proc/com.utraffic.demo/" + relative);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    @Test
    void bundleConfigIsReadAndClimbingPathsAreRefused() throws Exception {
        bundleFile("etc/demo_config.xml", "<config name=\"demo\"><param name=\"timeout\">30</param>"
                + "<param name=\"locale\">zh_CN</param><config name=\"db\"><param name=\"host\">db1</param></config></config>");
        bundleFile("conf/extra.xml", "<config name=\"extra\"><param name=\"ratio\">0.5</param></config>");
        Files.writeString(root.resolve("proc/outside.xml"), "<config name=\"outside\"/>");

        Config config = ConfigParser.getConfig();
        assertEquals("demo", config.getName());
        assertEquals(30, config.getInt("timeout"));
        assertEquals(Locale.SIMPLIFIED_CHINESE, config.getLocale("locale"));
        assertEquals("db1", config.getConfig("db").getString("host"));
        assertTrue(config.getBoolean("missing", true) && config.contains("db"));
        assertEquals(0.5, ConfigParser.getConfig("conf/extra.xml").getDouble("ratio"));

        assertEquals("", ConfigParser.getConfig("../outside.xml").getName());
        assertEquals("", ConfigParser.getConfig("conf/none.xml").getName());
        // isSafePath accepts a plain absolute path but refuses one holding .., a segment starting
        // with a dot, or a lone dot.
        assertTrue(ConfigParser.isSafePath("/opt/app/etc"));
        assertFalse(ConfigParser.isSafePath("/opt/../etc") || ConfigParser.isSafePath("/opt/.cfg")
                || ConfigParser.isSafePath("."));
    }

    @Test
    void propertiesAreReadAndSavedOnlyIntoExistingFiles() throws Exception {
        Path etc = Files.createDirectories(root.resolve("etc"));
        Files.writeString(etc.resolve("solutionConfig.properties"), "solutionType=ip\n");
        assertEquals("ip", DomainInfoUtil.getSolutionType());

        Files.writeString(etc.resolve("app.properties"), "mode=a\n");
        PropertiesManager.init(etc + "/", "app.properties");
        assertEquals("a", PropertiesManager.getProperty("mode"));
        Properties change = new Properties();
        change.setProperty("mode", "b");
        PropertiesManager.saveProperty(change);
        Properties saved = new Properties();
        saved.load(Files.newBufferedReader(etc.resolve("app.properties")));
        assertEquals("b", saved.getProperty("mode"));

        ServiceException refused = assertThrows(ServiceException.class,
                () -> PropertiesManager.saveProperty("new.properties", change));
        assertEquals("No permisson to create new file!", refused.getMessage());
        assertFalse(Files.exists(etc.resolve("new.properties")));
        assertThrows(ServiceException.class, () -> PropertiesManager.saveProperty("bad.txt", change));
    }

    @Test
    void exceptionTextsComeFromTheBundleWithArgs() {
        MisaRaException e = new MisaRaException("e100", "lost links", "NE-1", 3);
        assertEquals("Device NE-1 lost 3 links", e.getDesc());
        assertEquals("Check device NE-1", e.getAdvice());
        assertEquals("Detail of NE-1", e.getDetail());
        assertEquals("Cable cut at NE-1", e.getReason());
        assertEquals("lost links", e.getMessage());
        assertEquals("", new MisaRaException("plain").getDesc());
    }

    /** Started in a child JVM: installs the handler, then lets a thread die of the given error. */
    public static class ThreadDeath {
        /**
         * args[0] chooses the error; after join, the half-second sleep gives the installed handler
         * time to act before survived is printed.
         */
        public static void main(String[] args) throws Exception {
            ProcessExceptionUtil.initExceptionHandler();
            Thread thread = new Thread(() -> {
                if ("oom".equals(args[0])) {
                    throw new OutOfMemoryError("test");
                }
                throw new IllegalStateException("test");
            });
            thread.start();
            thread.join();
            Thread.sleep(500);
            System.out.println("survived");
        }
    }

    @Test
    void outOfMemoryEndsTheProcessOtherErrorsDoNot() throws Exception {
        assertEquals("", ToolRunner.run(ThreadDeath.class, Map.of(), null, "oom").trim());
        assertEquals("survived", ToolRunner.run(ThreadDeath.class, Map.of(), null, "other").trim());
    }
}
