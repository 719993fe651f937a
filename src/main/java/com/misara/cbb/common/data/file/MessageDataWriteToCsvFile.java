/*
 * Appends a MessageData's rows to a CSV file and writes a header row first when the file was new
 * or empty. Writers for the same file name synchronize on the pair that CsvFileMgr registers for
 * that name. Each call opens, writes and closes its own handle. Any IOException, including a row
 * whose length does not match the heads or a missing header, turns into DATA_FAILED. Rows printed
 * before the failure are still flushed by close.
 */
package com.misara.cbb.common.data.file;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.misara.cbb.common.data.MessageData;
import com.misara.cbb.common.data.util.DataUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * write MessageData to csv file.
 *
 */
public class MessageDataWriteToCsvFile {
    /**
     * Numeric column ids above 9999 get the letter 'i' in generated head names, and the others get
     * 'p'.
     */
    public static final int COLNAME_Dividing_Line = 9999;

    public static final int SUCCEED = 0;

    public static final int DATA_FAILED = -3;

    private static final Logger logger = OssLogFactory.getLog(MessageDataWriteToCsvFile.class);
    /**
     * @return 0 succeed, DATA_FAILED otherwise
     */
    public static int writeDataToCsvFile(String fileName, MessageData message) {
        int result = SUCCEED;
        // file is exist? -> appd, else write head then append

        synchronized (CsvFileMgr.instance().getFileName(fileName)) {
            // Starts as null so that the finally block closes only a handle that was actually
            // constructed.
            CsvFileWriteHandle csvHandle = null;
            try {
                // Opening in append mode keeps earlier rows; the constructor may retry for about
                // 13.5 s before throwing.
                csvHandle = new CsvFileWriteHandle(fileName, true);
                writeCsvFile(csvHandle, message);
            } catch (IOException ex) {
                result = DATA_FAILED;
                logger.error("CsvFileWriter:Close file path failed ", ex);
            } finally {
                if (csvHandle != null) {
                    csvHandle.close();
                }
            }
        }
        return result;
    }

    /**
     * @param csvHandle
     *            csv file handle
     * @param mdata
     *            message with heads and contents
     * @throws IOException
     *             when failed
     */
    private static void writeCsvFile(CsvFileWriteHandle csvHandle, MessageData mdata) throws IOException {
        // The header goes first, and every content row must then have exactly as many fields as
        // there are heads.
        writeHeadToCsv(csvHandle, mdata); // write header
        int isize = mdata.getHeads().size();
        // Zero-based index of the current content row, used only in the error message.
        int rowid = -1;
        List<Object[]> rowdatas = mdata.getContents();
        for (Object[] rowData : rowdatas) {
            rowid++;
            // With 3 heads, a row of 2 fields throws here, after all earlier rows of this message
            // have already been printed.
            if (rowData.length == isize) {
                csvHandle.putLine(rowData);
            } else {
                String str = new StringBuilder(128).append("MessageData Contents array at ").append(rowid)
                        .append(", info:").append(mdata.toString()).toString();
                logger.error(str);
                throw new IOException(str);
            }
        }
    }
    /**
     * write the head line if the file had no content yet
     *
     * @param csvHandle
     *            csv file handle
     * @param md
     *            message with heads
     * @throws IOException
     */
    private static void writeHeadToCsv(CsvFileWriteHandle csvHandle, MessageData md) throws IOException {
        // A header is written only when the file had no content at open time.
        if (!csvHandle.isFileBeforExist()) {
            Object resid = md.getResourceSpec();
            List<String> headList = getHeads(resid, md.getHeads());
            // getHeads returns null when the resource spec is null or the heads list is null or
            // empty.
            if (null == headList || headList.isEmpty()) {
                logger.error("head name is empty! info:{}", md.toString());
                throw new IOException("head name is empty! info:" + md.toString());
            }
            csvHandle.putLine(headList);
            // Records that the header is now present through this handle.
            csvHandle.setFileBeforExist(true);
        }
    }

    /**
     * get head list
     *
     * @param resourceId
     *            resource id
     * @param heads
     *            head names or column ids
     * @return headList List<String>
     */
    public static List<String> getHeads(Object resourceId, List<Object> heads) {
        // Returns null, not an empty list, when any input is missing.
        List<String> headList = null;
        if (resourceId == null || heads == null || heads.isEmpty()) {
            return headList;
        }
        headList = new ArrayList<>(10);
        // Goes through DataUtil.getLong, so a non-numeric resource id becomes 0 in every generated
        // name.
        long resid = DataUtil.getLong(resourceId);
        for (Object obj : heads) {
            String fieldName = "";
            // String heads are used as given, without a prefix.
            if (obj instanceof String) {
                fieldName = (String) obj;
            } else {
                StringBuilder sbd = new StringBuilder(100);
                char tempchar = 'p';
                long cid = DataUtil.getLong(obj);
                if (cid > COLNAME_Dividing_Line) {
                    tempchar = 'i';
                }
                // For resource 12: column 37 gives "r12_p37", column 10001 gives "r12_i10001", and
                // 9999 still takes 'p'.
                sbd.append('r').append(resid).append('_').append(tempchar).append(cid);
                fieldName = sbd.toString();
            }
            headList.add(fieldName);
        }
        return headList;
    }
}
