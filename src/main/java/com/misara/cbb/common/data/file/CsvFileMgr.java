/*
 * Keeps a process-wide registry, keyed by file name, of a line count and a registration time in
 * UTC seconds, each held in a NameValuePair as its name and value. Every read and write of the
 * shared static map runs under a lock on the class object. New entries enter only through
 * appendFileName, which first prunes the map once it holds twice the size limit. The pair returned
 * for a name stays the same object while its entry remains in the map, which lets callers
 * synchronize on it.
 */
package com.misara.cbb.common.data.file;

import com.misara.cbb.common.data.util.DataUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * manage temp File
 *
 */
public class CsvFileMgr {
    private static final CsvFileMgr handle = new CsvFileMgr();
    /**
     * Maps each file name to a pair whose name is the accumulated line count and whose value is
     * the registration time in UTC seconds.
     */
    private static final Map<String, NameValuePair> mapfileName = new HashMap<>();
    // file live time
    private static final long fileTTL = 3600; // 1h
    /**
     * Pruning starts once the map holds 2 * 3000 = 6000 entries and continues until at most 3000
     * remain.
     */
    private static final long fileCount = 3000;

    private CsvFileMgr() {

    }

    public static CsvFileMgr instance() {
        return handle;
    }

    /**
     * Registers the name with a count of zero if it is absent; an existing pair is returned
     * unchanged.
     */
    public NameValuePair getFileName(String fileName) {
        return appendFileName(fileName, 0);
    }

    public int getFileLineCount(String fileName) {
        synchronized (CsvFileMgr.class) {
            NameValuePair filetottl = mapfileName.get(fileName);
            if (filetottl != null) {
                return DataUtil.getInt(filetottl.getName());
            }
            return 0;
        }
    }

    public void delFileName(String fileName) {
        synchronized (CsvFileMgr.class) {
            mapfileName.remove(fileName);
        }
    }

    /**
     * A new entry takes lineCount as its starting count. An existing entry has lineCount added to
     * its stored count, e.g. 10 stored plus 5 gives 15, and a lineCount of zero leaves it as is.
     */
    private NameValuePair appendFileName(String fileName, int lineCount) {
        synchronized (CsvFileMgr.class) {
            NameValuePair filetottl = mapfileName.get(fileName);
            if (filetottl == null) {
                // Pruning runs before the insert and only when a name is new, so lookups of known
                // names never evict.
                checkFileAndClear();
                filetottl = new NameValuePair(lineCount, getCurUtcTime());
                mapfileName.put(fileName, filetottl);
            } else if (lineCount != 0) {
                int count = DataUtil.getInt(filetottl.getName());
                filetottl.setName(count + lineCount);
            }
            return filetottl;
        }
    }

    private long getCurUtcTime() {
        return DataUtil.currentUtcTimeSecond();
    }

    public NameValuePair selFileName(String fileName, int lineCount) {
        return appendFileName(fileName, lineCount);
    }

    /**
     * Called only from appendFileName while the class lock is held.
     */
    private void checkFileAndClear() {
        if (mapfileName.size() < fileCount * 2) {
            return;
        }
        long ltime = 0;
        long curutc = getCurUtcTime();
        long timetolive = 0;
        long interval = 0;
        int iCount = 0;
        Map.Entry<String, NameValuePair> entry;
        // each pass shortens the allowed age until the map is small enough
        while (mapfileName.size() > fileCount) {
            iCount++;
            // Integer division shrinks the allowed age on each pass: 3500, 1750, 1166, 875
            // seconds, and so on.
            timetolive = 3500L / iCount;
            Iterator<Map.Entry<String, NameValuePair>> it = mapfileName.entrySet().iterator();
            while (it.hasNext()) {
                entry = it.next();
                ltime = DataUtil.getLong(entry.getValue().getValue());
                interval = curutc - ltime;
                // An entry registered exactly timetolive seconds ago is removed as well.
                if (interval >= timetolive) {
                    it.remove();
                }
            }
        }
    }

}
