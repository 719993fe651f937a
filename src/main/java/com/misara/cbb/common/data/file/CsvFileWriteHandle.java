/*
 * Opens a UTF-8 CSV writer on a file, creating missing parent directories, and records whether the
 * file already had content so that a caller can decide whether to write a header row. Construction
 * retries the whole open and throws only after repeated failures. Rows pass through putLine into a
 * CSVPrinter over a 2 MB buffered writer, and close flushes that printer and closes every stream.
 */
package com.misara.cbb.common.data.file;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.misara.cbb.common.data.util.DataUtil;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;

/**
 * write csv file
 *
 */
public class CsvFileWriteHandle {
    public static final int TRY_SLEEP = 300;
    /**
     * 2Mb size
     */
    private static final int MAX_WRITE_BYTE_ONCE = 2097152;
    /**
     * iCount is never reset, so once 500 rows have been put, every later putLine flushes the
     * printer.
     */
    private static final int FLUSH_COUNT = 500;
    private static final Logger LOGGER = OssLogFactory.getLog(CsvFileWriteHandle.class);
    private File file;
    private FileOutputStream fout;
    private OutputStreamWriter outputStreamWriter;
    private BufferedWriter bufferWiter;
    private CSVPrinter printer;
    /**
     * Number of rows handed to the printer through putLine since the handle was opened.
     */
    private long iCount;
    /**
     * True when the file existed with a nonzero length at open time; the header writer also sets
     * it after writing a header.
     */
    private boolean fileBeforExist;

    public CsvFileWriteHandle(String pathFile) throws IOException {
        this(pathFile, true);
    }

    /**
     * init is tried up to ten times, with sleeps of 300, 600, … 2700 ms between attempts (13.5 s
     * in total), and the IOException is thrown after the tenth failure.
     */
    public CsvFileWriteHandle(String pathFile, boolean append) throws IOException {
        int iCount = 0;
        while (!init(pathFile, append)) {
            if (++iCount < 10) {
                DataUtil.sleep(TRY_SLEEP * iCount);
            } else {
                throw new IOException("file open failed! please check file is ok");
            }
        }
    }

    public String getFileName() {
        return file.getName();
    }

    /**
     * Returns an empty string when the canonical path cannot be resolved, so it is meant only for
     * log messages.
     */
    public static String getCanonicalPath(File file) {
        String path = "";
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("Failed to get canonical path");
        }
        return path;
    }

    /**
     * @return true init ok
     */
    private boolean init(String pathFile, boolean append) {
        File parentf;
        try {
            file = new File(pathFile);
            // A bare name such as "data.csv" has no parent, so init fails on every attempt and the
            // constructor ends up throwing.
            parentf = file.getParentFile();
            // the parent directory must exist or be created
            if (parentf == null) {
                return false;
            }
            if (!parentf.exists()) {
                if (!parentf.mkdirs()) {
                    LOGGER.error("create dir failed! path = {}", getCanonicalPath(parentf));
                    return false;
                }
            }
            file = new File(pathFile);
            // The existence check must precede opening the stream, because opening creates the
            // file.
            fileBeforExist = file.exists();
            if (fileBeforExist) {
                // an empty file counts as not existing, so the head is written again
                fileBeforExist = (file.length() != 0);
            }
            // set permission start
            boolean result = file.setReadable(true);
            // The && short-circuits, so once one permission call fails the rest are skipped; the
            // failure is only logged and opening continues.
            result = result && file.setWritable(true);
            result = result && file.setExecutable(true);
            if (!result) {
                LOGGER.error("Failed in processing file");
            }
            // set permission end
            fout = FileUtils.openOutputStream(file, append);
            // UTF-8 is set explicitly, so output does not depend on the platform default charset.
            outputStreamWriter = new OutputStreamWriter(fout, StandardCharsets.UTF_8);
            bufferWiter = new BufferedWriter(outputStreamWriter, MAX_WRITE_BYTE_ONCE);
            // No header is declared in the format, so the printer writes only the records passed
            // to putLine.
            CSVFormat format = CSVFormat.DEFAULT.withSkipHeaderRecord();
            printer = new CSVPrinter(bufferWiter, format);
            LOGGER.warn("process file {} succuess", pathFile);
            return true;
        } catch (FileNotFoundException | UnsupportedEncodingException ex) {
            LOGGER.error("get file error! path={}", pathFile);
        } catch (IOException ex) {
            LOGGER.error("CSVPrinter init fail, {}", ex.getMessage());
        }
        return false;
    }

    /**
     * put next iRow
     */

    public void putLine(List<?> rowDatas) throws IOException {
        // A null or empty list writes nothing and does not count toward the flush threshold.
        if (rowDatas == null || rowDatas.isEmpty()) {
            return;
        }
        iCount++;
        printer.printRecord(rowDatas);
        if (iCount >= FLUSH_COUNT) {
            printer.flush();
        }
    }

    /**
     * put next iRow
     */

    public void putLine(Object[] rowDatas) throws IOException {
        if (rowDatas == null || rowDatas.length == 0) {
            return;
        }
        iCount++;
        printer.printRecord(rowDatas);
        if (iCount >= FLUSH_COUNT) {
            printer.flush();
        }
    }

    /**
     * put next iRow
     */

    public void putLine(Object rowData) throws IOException {
        if (rowData == null) {
            return;
        }
        iCount++;
        // A single value is written as a one-field record.
        printer.printRecord(new Object[] {rowData});
        if (iCount >= FLUSH_COUNT) {
            printer.flush();
        }
    }

    /**
     * Flushes pending rows before closing. Errors are logged, not thrown, so this can run from a
     * finally block; the streams are closed even when the flush fails.
     */
    public void close() {
        try {
            if (printer != null) {
                printer.flush();
            }
        } catch (IOException ex) {
            LOGGER.error("CsvFileWriter:Close file path failed ", ex);
        } finally {
            // These run even when the flush fails; each close error is logged separately so that
            // later streams are still closed.
            closeStream(printer);
            closeStream(outputStreamWriter);
            closeStream(bufferWiter);
            closeStream(fout);
        }
    }

    private void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ex) {
            LOGGER.error("closeStream file failed.", ex);
        }
    }

    public boolean isFileBeforExist() {
        return this.fileBeforExist;
    }

    /**
     * Lets the header writer mark that a header has been written through this handle.
     */
    public void setFileBeforExist(boolean fileBeforExist) {
        this.fileBeforExist = fileBeforExist;
    }
}
