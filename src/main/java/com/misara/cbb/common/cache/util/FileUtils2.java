package com.misara.cbb.common.cache.util;

import com.huawei.baize.base.io.FileUtils;
import com.huawei.baize.resource.properties.PropertiesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils2 {

  /**
   * Platform line ending, for example \n on Unix and \r\n on Windows.
   */
  public static final String LINESEPARATOR = System.getProperty("line.separator");

  public static final String COMMA = ",";

  public static final String CSVFILESUFFIX = ".csv";

  public static final String ZIPFILESUFFIX = ".zip";

  private static final Logger logger = LoggerFactory.getLogger(FileUtils2.class);

  public static final boolean exists(String filePath) {
    File file = new File(filePath);
    return file.exists();
  }

  /**
   * Does nothing when the path is missing. Throws IllegalArgumentException when the path is a file
   * or when recursive deletion fails with an IOException.
   */
  public static void deleteFolder(String path) {
    try {
      File file = new File(path);
      if (file.exists()) {
        if (!file.isDirectory()) {
          throw new IllegalArgumentException("Invalid folder path: " + path);
        }
        FileUtils.deleteRecursive(Paths.get(path));
      }
      return;
    } catch (IOException e) {
      throw new IllegalArgumentException("Invalid folder path: " + path);
    }

  }

  /**
   * Returns null when the file is missing or cannot be loaded, so callers fall back to their
   * defaults.
   */
  public static final Properties loadProperties(String filePath) {
    if (!exists(filePath)) {
      return null;
    }
    Properties prop;
    try {
      prop = PropertiesUtils.load(Paths.get(filePath));
    } catch (IOException e) {
      logger.error("loadProperties fail, filePath {}", filePath);
      return null;
    }
    return prop;
  }

  public static boolean exists(File file) {
    return file.exists();
  }

  /**
   * Opens a {@link FileInputStream} for the specified file, providing better error messages than
   * simply calling <code>new FileInputStream(file)</code>.
   * <p>
   * At the end of the method either the stream will be successfully opened, or an exception will be
   * thrown.
   * <p>
   * An exception is thrown if the file does not exist. An exception is thrown if the file object
   * exists but is a directory. An exception is thrown if the file exists but cannot be read.
   * 
   * @param file
   *            the file to open for input, must not be <code>null</code>
   * @return a new {@link FileInputStream} for the specified file
   * @throws FileNotFoundException
   *             if the file does not exist
   * @throws IOException
   *             if the file object is a directory
   * @throws IOException
   *             if the file cannot be read
   */
  public static FileInputStream openInputStream(File file) throws IOException {
    // Checks run in this order so that a directory or an unreadable file gets its own message
    // before the FileInputStream constructor is reached.
    if (exists(file)) {
      if (file.isDirectory()) {
        throw new IOException("File '" + file + "' exists but is a directory");
      }
      if (!file.canRead()) {
        throw new IOException("File '" + file + "' cannot be read");
      }
    } else {
      throw new FileNotFoundException("File '" + file + "' does not exist");
    }
    return new FileInputStream(file);
  }

  /**
   * Failures are only logged, so the caller gets no sign that the write did not happen.
   */
  public static void writeStringToFile(File file, String data, String encoding, boolean append) {
    try {
      org.apache.commons.io.FileUtils.writeStringToFile(file, data, encoding, append);
    } catch (IOException ex) {
      logger.warn("writeStringToFile fail, filePath=" + file);
    } 
  }
}
