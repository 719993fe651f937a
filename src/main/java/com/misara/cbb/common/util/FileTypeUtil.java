/*
 * Checks that a file's content matches its claimed type by comparing the first 8 bytes, written as
 * 16 uppercase hex characters, with the known header prefixes stored for each extension. One
 * overload takes a stream and an explicit extension, and the other opens a File and takes the
 * extension from its name. Both read the header through getFileHeader, then match it as a regular
 * expression against the stored alternatives. An unknown extension or a failed read gives false.
 */
package com.misara.cbb.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileTypeUtil {
    /**
     * Maps a lowercase extension to one or more uppercase hex header prefixes; values are used as
     * a regex, so only hex digits and '|' may appear in them.
     */
    private static final Map<String, String> FILE_TYPE_MAP = new HashMap<>();

    /**
     * The header read is LENGTH * 4 = 8 bytes, which gives 16 hex characters, enough for the
     * longest stored prefix of 7 bytes.
     */
    private static final int LENGTH = 2;

    /**
     * Masks a sign-extended byte back to 0..255, so byte -1 becomes 0xFF instead of 0xFFFFFFFF.
     */
    private static final int FF = 0xFF;

    private static final String TXT = "txt";

    private static final Logger LOG = LoggerFactory.getLogger(FileTypeUtil.class);

    static {
        // An extension with several known headers lists them separated by '|'.
        FILE_TYPE_MAP.put(TXT, "0D0A0D0A|0D0A2D2D|0D0AB4B4|B4B4BDA8|73646673|32323232|0D0A09B4|3132330D");
        FILE_TYPE_MAP.put("jpg", "FFD8FF");
        FILE_TYPE_MAP.put("png", "89504E47");
        FILE_TYPE_MAP.put("gif", "47494638");
        FILE_TYPE_MAP.put("tif", "49492A00");
        FILE_TYPE_MAP.put("bmp", "424D");
        FILE_TYPE_MAP.put("html", "68746D6C3E");
        FILE_TYPE_MAP.put("rtf", "7B5C727466");
        FILE_TYPE_MAP.put("xml", "3C3F786D6C");
        FILE_TYPE_MAP.put("zip", "504B0304");
        FILE_TYPE_MAP.put("rar", "52617221");
        FILE_TYPE_MAP.put("office", "D0CF11E0");
        FILE_TYPE_MAP.put("pdf", "255044462D312E");
    }

    private FileTypeUtil() {
    }

    /**
     * 通过文件头判断文件类型
     *
     * @param fileis 文件输入流
     * @param fileExtension 文件后缀
     * @return true：类型正常，false：类型异常或不存在
     */
    public static boolean checkFileType(InputStream fileis, String fileExtension) {
        // 检查类型
        if (!FILE_TYPE_MAP.containsKey(fileExtension)) {
            return false;
        }
        // The extension is looked up exactly as given, so "JPG" finds no entry and yields false;
        // only the File overload lowercases it.
        String fileHeader = getFileHeader(fileis);
        if (StringUtils.isEmpty(fileHeader)) {
            return false;
        }
        String inFileHeader = FILE_TYPE_MAP.get(fileExtension);
        // The comparison is a prefix match against each known header, so a stored value of 2 bytes
        // checks only the first 4 hex characters.
        return fileHeader.matches("(" + inFileHeader + ").*");
    }

    /**
     * 通过文件头判断文件类型，不得指定类型，从文件后缀获取
     *
     * @param file 文件
     * @return true：类型正常，false：类型异常或不存在
     */
    public static boolean checkFileType(File file) {
        String filename = file.getName();
        // Takes the text after the last dot and lowercases it, so "Photo.PNG" gives "png"; a name
        // with no dot makes lastIndexOf return -1, and the whole name becomes the extension.
        String fileExtension = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        // The stream is opened before the extension check, so a missing file returns false even
        // when its extension is unknown; try-with-resources closes it on every path.
        try (InputStream is = Files.newInputStream(file.toPath())) {
            // 检查类型
            if (!FILE_TYPE_MAP.containsKey(fileExtension)) {
                return false;
            }
            String fileHeader = getFileHeader(is);
            if (StringUtils.isEmpty(fileHeader)) {
                return false;
            }
            String inFileHeader = FILE_TYPE_MAP.get(fileExtension);
            return fileHeader.matches("(" + inFileHeader + ").*");
        } catch (FileNotFoundException e) {
            return false;
        }catch (IOException e) {
            LOG.error("io exception.", e);
        }
        return false;
    }

    public static String getFileHeader(InputStream is) {
        // Bytes not filled because the stream ended early, or because the stream is null, stay
        // zero, so the result is always 16 characters; only an IOException gives the empty string.
        byte[] b = new byte[LENGTH * 4];
        int readCount = 0;
        try {
            if (is != null) {
                // One read call may return fewer bytes than asked for, so the loop keeps reading
                // until 8 bytes are filled or the stream ends.
                while (readCount < LENGTH * 4) {
                    int read = is.read(b, readCount, LENGTH * 4 - readCount);
                    // stop at end of stream
                    if (read < 0) {
                        break;
                    }
                    readCount = readCount + read;
                }
            }
        } catch (IOException e) {
            return "";
        }
        return getFileHeader(b);
    }

    public static String getFileHeader(final byte[] b) {
        return bytesToHexString(b);
    }

    private static String bytesToHexString(final byte[] src) {
        // A null or zero-length array gives null, which the check methods treat as an empty header
        // and reject.
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int sr : src) {
            // Each byte becomes two uppercase hex digits, with single digits padded by a leading
            // zero; for example 0x0D gives "D", padded to "0D", and 0x89 gives "89".
            String hv = Integer.toHexString(sr & FF).toUpperCase(Locale.ENGLISH);
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();
    }

}
