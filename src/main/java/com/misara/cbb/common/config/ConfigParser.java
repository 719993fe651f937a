/*
 * Locates the application's XML configuration under a bundle directory and hands back a Config
 * either way. A miss yields a ConfigWrapper around null that answers with defaults. The bundle is
 * the first entry of appRoot/appdir whose name matches the bundle pattern. getConfig() then looks
 * in its etc directory for a *_config.xml file, while getConfig(String) resolves a path against
 * the bundle. isSafePath screens paths against PATTERN after NFKC normalization.
 */
package com.misara.cbb.common.config;

import com.huawei.bsp.config.Config;
import com.huawei.bsp.config.ConfigBuilder;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.exception.OSSRuntimeException;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class ConfigParser {
    /**
     * Matches exactly ".", or any text with a slash or backslash followed by a dot, a dot followed
     * by one of those, or two dots. For example "../a", "a/.b" and "x..y" match,
     * "etc/a_config.xml" does not; a match makes isSafePath return false.
     */
    public static final Pattern PATTERN = Pattern.compile("(.*([/\\\\]{1}[\\.\\.]{1,2}|[\\.\\.]{1,2}[/\\\\]{1}|\\.\\.).*|\\.)");
    private static final Logger logger = OssLogFactory.getLogger(ConfigParser.class);

    /**
     * A null or missing file is logged and still gives a wrapper, so callers read defaults rather
     * than handle null.
     */
    private static Config getConfig(File file) {
        if(null == file || !file.exists()) {
            logger.error("Can't find file {}", file);
            return new ConfigWrapper(null);
        }
        Config config = ConfigBuilder.getConfig(file);
        return new ConfigWrapper(config);
    }

    //获取config文件，默认在etc目录下
    public static Config getConfig() {
        try {
            // getBundleFile throws OSSRuntimeException when no bundle matches; only IOException is
            // caught here, so that exception reaches the caller.
            File fileBundlePath = getBundleFile();
            if(fileBundlePath == null) {
                return new ConfigWrapper(null);
            }

            File etcFile = getSubFile(fileBundlePath, "etc");
            if (etcFile == null) {
                logger.error("can't find etc in path  {}", fileBundlePath.getName());
                return new ConfigWrapper(null);
            }

            // The regex must match the whole name: "app_config.xml" qualifies,
            // "app_config.xml.bak" does not. With several matches, the first from listFiles is
            // used, whose order File does not specify.
            File configFile = getSubFile(etcFile, "[\\S]*_config.xml");
            if (null != configFile) {
                return getConfig(configFile);
            }
            logger.error("can't find config file in {}. Note : the file name must be end with _config.xml",
                    etcFile.getCanonicalPath());
        } catch (IOException e) {
            // Only the canonical-path call in the log above can throw here, after no config file
            // was found.
            logger.error("get canonicalpath error");
        }
        return new ConfigWrapper(null);

    }

    public static Config getConfig(String relativePath) {
        File fileBundlePath = getBundleFile();
        if(fileBundlePath == null) {
            return new ConfigWrapper(null);
        }
        // Normalizing removes "..", so relativePath itself is checked too: a relativePath that
        // climbs out of the bundle is rejected, and so is a canonical path that fails the check.
        String filePath = Paths.get(fileBundlePath.getAbsoluteFile() + File.separator + relativePath).normalize()
                .toString();
        File fullPath = new File(filePath);
        // Example: bundle /opt/app/com.utraffic.x and "etc/a_config.xml" give
        // /opt/app/com.utraffic.x/etc/a_config.xml, which passes; a failed lookup gives "", which
        // fails.
        String canonPath = getCanonicalPath(fullPath);
        if (ConfigParser.isSafePath(relativePath) && ConfigParser.isSafePath(canonPath)) {
            return getConfig(fullPath);
        }
        return new ConfigWrapper(null);
    }

    /**
     * Returns "" when resolution fails, and isSafePath rejects "".
     */
    static String getCanonicalPath(File file) {
        String path = "";
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            logger.error("failed to get Canonical Path");
        }
        return path;
    }

    private static File getBundleFile() {
        String strAppRoot = DefaultEnvUtil.getAppRoot();
        String strProcess = System.getProperty("appdir");
        String strProcessPath = strAppRoot + File.separator + strProcess;
        try {
            File filePath = FileUtils.getFile(strProcessPath);
            String canonPath = filePath.getCanonicalPath();

            // A rejected process path returns null, which both getConfig methods turn into an
            // empty wrapper.
            if (!ConfigParser.isSafePath(canonPath)) {
                return null;
            }

            File fileBundlePath = getSubFile(filePath, "com.utraffic.[\\S]*");
            if (fileBundlePath == null) {
                logger.error("can't find bundle in path {}", strProcessPath);
                // Unlike the other failures here, a missing bundle throws rather than returning
                // null.
                throw new OSSRuntimeException("can't find bundle in path ");
            }
            return fileBundlePath;

        } catch (IOException e) {
            logger.error("getBundleFile fail. An IO exception happens");
            return null;
        }
    }

    /**
     * Scans only direct children and returns the first whose full name matches. A null root, a
     * regular file, an unlistable directory or no match gives null.
     */
    private static File getSubFile(File rootPath, String subPathRegex) {
        if (null == rootPath || rootPath.isFile()) {
            return null;
        }
        File[] files = rootPath.listFiles();
        if (null != files) {
            for (File file : files) {
                if (file.getName().matches(subPathRegex)) {
                    return file;
                }
            }
        }
        return null;
    }

    public static boolean isSafePath(String filePath) {
        if (null == filePath || filePath.isEmpty()) {
            return false;
        }
        // NFKC turns compatibility forms such as fullwidth dots and slashes into plain ones, so
        // they are tested as "." and "/".
        String norFilePath = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
        Matcher matcher = PATTERN.matcher(norFilePath);
        return !matcher.matches();
    }

    public static boolean isRegularFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        return true;
    }

    public static boolean isInSecureDir(String filePath) {
        if (filePath == null) {
            return false;
        }
        return true;
    }
}
