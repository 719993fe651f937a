/*
 * Keeps an in-memory cache of .properties files from one directory, keyed by bare file name, and
 * writes changes back to those files. init must run first: it sets the directory and the default
 * file name, then readFromConfigDir loads every .properties file found there into configs. Reads
 * come straight from the cache. saveProperty merges new entries into the cached Properties and
 * rewrites the whole file. Writes only go to files that already exist on disk, so a save never
 * creates a file. All state is static and shared by every caller.
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Desc 读取properties配置文件
 */
public final class PropertiesManager {
    private static final Logger logger = OssLogFactory.getLogger(PropertiesManager.class);
    private static final String USERID = "Sys";
    private static final String FILE_TYPE = ".properties";
    /**
     * Cache from bare file name, such as "app.properties", to its loaded Properties; filled by
     * init and by the first save of an existing file.
     */
    private static ConcurrentHashMap<String, Properties> configs = new ConcurrentHashMap<>();
    /**
     * Set by init and concatenated directly with file names, so it must end with a path separator
     * for the result to point inside the directory; it is null until init runs.
     */
    private static String DEFAULT_FILE_PATH;

    private static String DEFAULT_FILE_NAME;

    private PropertiesManager() {
    }

    /**
     * 如果没有对应文件加载，返回空
     * @param fileName 文件名称不含路径
     * @param key
     * @return
     */
    public static final String getProperty(String fileName, String key) {
        // Two different misses: a file that was never loaded gives an empty string, while a loaded
        // file without the key gives null from Properties.getProperty.
        return configs.get(fileName) == null ? "" : configs.get(fileName).getProperty(key);
    }

    public static final String getProperty(String key) {
        return getProperty(DEFAULT_FILE_NAME, key);
    }



    public static final void saveProperty(Properties props) throws ServiceException{
        saveProperty(DEFAULT_FILE_NAME, props);
    }

    public static final Properties getProperties() {
        return getProperties(DEFAULT_FILE_NAME);
    }

    public static final Properties getProperties(String fileName){
        return configs.get(fileName);
    }

    /**
     *
     * @param fileName  文件名称需包含文件类型，不含路径
     * @param toSave
     * @throws ServiceException
     */
    public static final void saveProperty(String fileName, Properties toSave) throws ServiceException {
        Properties stored = configs.get(fileName);
        // Only a name not yet in the cache is validated; names loaded from the directory at init
        // skip these checks.
        if (stored == null) {
            //首次存储时增加文件验证
            checkFileName(fileName);
            preventCreateFile(DEFAULT_FILE_PATH.concat(fileName));

            stored = new Properties();
            configs.put(fileName, stored);
        }
        // putAll merges the new entries: keys in toSave overwrite stored ones and all other stored
        // keys stay, so a save never removes a key; the whole merged set, not just toSave, is then
        // written out.
        stored.putAll(toSave);
        refreshFile(fileName, stored);
    }

    /**
     * 验证文件名称合法性
     * @param fileName
     * @throws ServiceException
     */
    private static final void checkFileName(String fileName) throws ServiceException{
        //必须以properties结尾
        if (!fileName.endsWith(FILE_TYPE)) {
            throw new ServiceException("Error File Type.");
        }
        //待校验文件名称需含有中文，字母，数字或下划线
        fileName = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        // find() needs only one matching character anywhere in the name, e.g. "my-app.properties"
        // passes on its first letter.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9_\u4e00-\u9fa5]+");
        Matcher matcher = pattern.matcher(fileName);
        if (!matcher.find()) {
            throw new ServiceException("Error File Name.");
        }
    }

    /***
     * 刷新本地properties文件
     * @param fileName
     * @param props
     * @throws ServiceException
     */
    private static void refreshFile(String fileName, Properties props) throws ServiceException {
        // Checked again on every write, so if the file was deleted after loading, the save fails
        // instead of recreating it.
        preventCreateFile(DEFAULT_FILE_PATH.concat(fileName));
        // newBufferedWriter truncates the existing file, and store writes the comment line, a
        // timestamp line and then every entry, so hand-written comments and the original key order
        // in the file are not kept.
        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(DEFAULT_FILE_PATH.concat(fileName)), StandardCharsets.UTF_8)) {
            String comments = "Author:".concat(USERID);
            props.store(writer, comments);
        } catch (IOException e) {
            logger.error("Exception occured when save file");
            throw new ServiceException("Save Failed!");
        }
    }

    /**
     * 只允许写入已存在的文件，不创建新文件
     *
     * @param filePath
     * @throws ServiceException 如果文件不存在抛出无权限创建文件的异常
     */
    private static void preventCreateFile(String filePath) throws ServiceException {

        File file = new File(filePath);
        if (file.exists()) {
            return;
        }
        throw new ServiceException("No permisson to create new file!");
    }

    private static final Properties readProFile(String filePath) {
        Properties prop = new Properties();
        logger.info("ReadPropertyFile..., FileName : {}", filePath);
        // Any read failure is only logged and an empty Properties is returned, so a broken file
        // still counts as loaded, with no keys.
        try (FileInputStream fis = new FileInputStream(filePath)) {
            prop.load(fis);
        } catch (FileNotFoundException e) {
            logger.error("ReadFileMgr#readFile fail.", e);
        } catch (IOException e) {
            logger.error("ReadFileMgr#readFile fail.", e);
        }
        return prop;
    }

    /**
     * 初始化加载配置文件
     */
    private static void readFromConfigDir() {
        logger.debug("Begin to load config...,config dir is :{}", DEFAULT_FILE_PATH);
        File dir = new File(DEFAULT_FILE_PATH);
        // listFiles returns null when the path is not a readable directory; nothing is loaded then
        // and the cache stays as it was.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File tempFile : files) {
                // Only regular files ending in .properties are loaded, keyed by their name; a
                // later init replaces entries with the same name but keeps all others.
                if (tempFile.isFile() && tempFile.getName().endsWith(FILE_TYPE)) {
                    configs.put(tempFile.getName(), readProFile(DEFAULT_FILE_PATH + tempFile.getName()));
                }
            }
        }
        logger.debug("load config success :{}", configs);

    }

    /**
     * 判断对应文件是否加载
     * @param fileName
     * @return true-已加载；false-未加载
     */
    public static final boolean isFileLoaded(String fileName){
        return configs.get(fileName) != null;
    }

    public static final boolean isFileLoaded(){
        return isFileLoaded(DEFAULT_FILE_NAME);
    }

    /**
     * Calling init again switches the directory for later saves, but cached entries from the
     * previous directory stay in configs.
     */
    public static final void init(String moudleFilePath, String defaultFileName) {
        DEFAULT_FILE_PATH=moudleFilePath;
        DEFAULT_FILE_NAME = defaultFileName;
        readFromConfigDir();
    }
}
