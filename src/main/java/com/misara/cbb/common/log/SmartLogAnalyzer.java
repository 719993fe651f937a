/*
 * Decides whether a log message may be printed and throttles noisy ones. isPrintable copies the
 * message into the caller's buffer, cut when it reaches 5000 characters, runs analyze, and then
 * asks the blacklist whether this hit may print. Notices about blacklisting are appended to the
 * same buffer. Under the object lock, analyze tracks bursts by message hash and total volume; 20
 * MiB within two hours opens a 30-minute phase of per-hash byte statistics that can blacklist
 * large producers and ends with a background report.
 */
package com.misara.cbb.common.log;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public class SmartLogAnalyzer
{

    /**
     * Characters counted outside a phase before analysis starts: 20 * 1024 * 1024 = 20971520.
     */
    private final static int MAX_FILE_LIMIT = 20 * 1024 * 1024;// 日志文件的大小
    /**
     * Added once to each new statistic's byte total, on top of the message length.
     */
    private final static byte BASIC_LOG_CNT = 120;// 日志额外计算的基准长度,每条日志打印的时统计信息+部分堆栈信息
    /**
     * Messages this long or longer are cut to MAX_LINE_LIMIT - 1 characters in the output buffer.
     */
    private final static short MAX_LINE_LIMIT = 5000;// 单条日志打印的最大长度
    private final static int INTERVAL_TIME_2_HOUR = 1000 * 60 * 120;// 日志回滚的基准时间
    /**
     * Length of an analysis phase, measured from the moment the volume limit was hit.
     */
    private final static int ELAPSE_TIME_30 = 1000 * 60 * 30;// 检测的间隔时间

    private final static int BLACK_LIST_LEVEL = 1;
    private final static int BLACK_LIST_LEVEL_THRESHOLD = 100000;
    private final static byte PRINT_INTERVAL_NUM = 100;
    private final static short HIGH_FRQ_THRESHOLD = 100;
    private final static short INTERVAL_MIN = 1000;// 高频日志的间隔，1 s
    /**
     * Any map that reaches this many entries is cleared entirely before a new key goes in.
     */
    private final static int MEM_SIZE_MAX = 100000;

    /**
     * Per-hash byte statistics, gathered only during analysis phases; entries persist across
     * phases until the size limit clears the map.
     */
    private final ConcurrentHashMap<Integer, LogStatistic> hash2LogStatMap = new ConcurrentHashMap<Integer, LogStatistic>();
    private final ConcurrentHashMap<Integer, HighFrqStatistic> hash2HFMap = new ConcurrentHashMap<Integer, HighFrqStatistic>();
    /**
     * Maps a blacklisted hash to its hit counter since it last printed. Entries are only ever
     * removed all at once, by the size limit.
     */
    private final ConcurrentHashMap<Integer, Integer> blackList2HitPoint = new ConcurrentHashMap<Integer, Integer>();

    /**
     * True while a phase runs. lastAnalyzeTime then marks when the phase began; otherwise it marks
     * when the accumulation window opened.
     */
    private boolean isNeedAnalyze;
    private long lastAnalyzeTime;
    private int curLogQuantity;

    public SmartLogAnalyzer()
    {
        isNeedAnalyze = false;
        lastAnalyzeTime = 0;
        curLogQuantity = 0;
    }

    public boolean isPrintable(String message, StringBuffer outStr)
    {
        int originalHash = message.hashCode();
        return isPrintable(message, outStr, originalHash);
    }

    // 支持{}的参数
    public boolean isPrintable(String message, StringBuffer outStr, Object... argArray)
    {
        // Hashing the template rather than the formatted text makes every message from one
        // template share statistics and blacklist state, whatever the arguments.
        int originalHash = message.hashCode();

        FormattingTuple ft = MessageFormatter.arrayFormat(message, argArray);
        String formatStr = ft.getMessage();

        return isPrintable(formatStr, outStr, originalHash);
    }

    private boolean isPrintable(String message, StringBuffer out, int originalHash)
    {
        // A null buffer means the message is neither analyzed nor printable.
        if (null == out)
        {
            return false;
        }
        if (message.length() >= MAX_LINE_LIMIT)
        {
            out.append(message.substring(0, MAX_LINE_LIMIT - 1));
            out.append("\nToo much to print...");
        }
        else
        {
            out.append(message);
        }
        // analyze runs before the blacklist check, so a call that blacklists its hash is already
        // counted as that hash's first hit and is not printed.
        analyze(message, out, originalHash);
        if (!checkAndGetMsgInBlackList(out, originalHash))
        {
            return false;
        }

        return true;
    }

    // 黑名单中的日志每命中PRINT_INTERVAL_NUM次才允许打印一次
    private synchronized boolean checkAndGetMsgInBlackList(StringBuffer message, int hashCode)
    {
        // Hashes not on the blacklist are printable. A blacklisted hash starts at 0, so hits 1 to
        // 99 are suppressed and the 100th prints with a marker. The counter then resets to 1,
        // after which every 99th hit prints.
        boolean bRet = true;

        if (blackList2HitPoint.containsKey(hashCode))
        {
            int cnt = blackList2HitPoint.get(hashCode);
            cnt += 1;
            if (cnt >= PRINT_INTERVAL_NUM)
            {
                message.append("--Hit blacklist 100 times!");
                cnt = 1;
                bRet = true;
            }
            else
            {
                bRet = false;
            }
            blackList2HitPoint.put(hashCode, cnt);
        }

        return bRet;
    }

    public synchronized void analyze(String message, StringBuffer outStr, int originalHash)
    {
        long currentTime = new Date().getTime();
        // 检测高频日志
        checkHighFreLog(message, outStr, originalHash);

        // During a phase, each message feeds the byte statistics. The first message after 30
        // minutes only ends the phase and triggers the report; it is not counted.
        if (isNeedAnalyze) // 2、正在进行分析
        {
            if (currentTime - lastAnalyzeTime <= ELAPSE_TIME_30)
            {
                logStatAndSetBlackList(message, outStr, originalHash);
            }
            else// 到达分析设定的时间
            {
                // lastAnalyzeTime still holds the phase start, so accumulation continues in that
                // window until two hours after it.
                isNeedAnalyze = false;
                // ==打印键值对=开始
                ExecutorService service = Executors.newSingleThreadExecutor();
                PrintLogInBlackList blackListPrinter = new PrintLogInBlackList();
                service.execute(blackListPrinter);
                service.shutdown();
                // ==打印键值对=结束
            }
        }
        else // 1、累计日志量
        {
            // Outside a phase, a window older than two hours restarts, and the message that
            // restarts it is not counted. Otherwise lengths add up, and 20971520 characters within
            // the window start a phase stamped with the current time.
            if (currentTime - lastAnalyzeTime > INTERVAL_TIME_2_HOUR)
            {
                lastAnalyzeTime = currentTime;
                curLogQuantity = 0;
            }
            else
            {
                curLogQuantity += message.length();
                if (curLogQuantity >= MAX_FILE_LIMIT)
                {
                    curLogQuantity = 0;
                    lastAnalyzeTime = currentTime;
                    isNeedAnalyze = true;
                }
            }
        }
    }

    private class PrintLogInBlackList implements Runnable
    {
        @Override
        public void run()
        {
            // Nothing is reported unless both maps have entries. The title row appears only when
            // at least one statistic qualifies, so an empty report still shows Total=0.
            if (!blackList2HitPoint.isEmpty() && !hash2LogStatMap.isEmpty())
            {
                StringBuffer blackListBuf = new StringBuffer();
                blackListBuf.append("\n=*=LOG Statistics in Blacklist Begin(30min)=*=\n");

                List<LogStatistic> logList = getLogStatOrdered();

                int num = 0;
                for (LogStatistic logStat : logList)
                {
                    if ((++num) == 1)
                    {
                        blackListBuf.append(logStat.getStatTitle());
                    }
                    blackListBuf.append(logStat.toString());
                }
                blackListBuf.append("=*=LOG Statistics in Blacklist End(Total=");
                blackListBuf.append(num);
                blackListBuf.append(")=*=");

                MisaRaLoggerFactory.getLogger().printWithWarn(blackListBuf.toString());
            }
        }
    };

    public List<LogStatistic> getLogStatOrdered()
    {
        List<LogStatistic> logStatList = new LinkedList<SmartLogAnalyzer.LogStatistic>();
        if (!blackList2HitPoint.isEmpty() && !hash2LogStatMap.isEmpty())
        {
            for (Iterator<Map.Entry<Integer, Integer>> it = blackList2HitPoint.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<Integer, Integer> entry = it.next();
                int hash = entry.getKey();
                if (hash2LogStatMap.containsKey(hash))
                {
                    LogStatistic logStat = hash2LogStatMap.get(hash);
                    if (logStat.getLevel() >= BLACK_LIST_LEVEL)
                    {
                        logStatList.add(logStat);
                    }
                }
            }
            Collections.sort(logStatList); // ALWAYS ASC
        }
        return logStatList;
    }

    // 如果是第一次加入black，则打印blacklist
    private void logStatAndSetBlackList(String message, StringBuffer outStr, int hashCode)
    {
        // A known hash adds its length and recomputes its level. A new hash starts at 120 plus its
        // length at level 0, so this path can blacklist it only from its second occurrence on.
        LogStatistic logStat = null;
        if (hash2LogStatMap.containsKey(hashCode))
        {
            logStat = hash2LogStatMap.get(hashCode);
            logStat.appendLogStat(message);
        }
        else
        {
            checkAndClearMem(hash2LogStatMap);
            // Long messages store the truncated buffer text, including any markers already
            // appended, instead of the full message.
            if (message.length() >= MAX_LINE_LIMIT)
            {
                logStat = new LogStatistic(outStr.toString(), BASIC_LOG_CNT);
            }
            else
            {
                logStat = new LogStatistic(message, BASIC_LOG_CNT);
            }
            // 放入键值对
            hash2LogStatMap.put(hashCode, logStat);
        }

        // For example, a 2000-character message repeated within a phase reaches 2120 + 49 * 2000 =
        // 100120 bytes on its 50th occurrence, which gives level 1 and blacklists it with a
        // notice.
        if (logStat.getLevel() >= BLACK_LIST_LEVEL && !blackList2HitPoint.containsKey(hashCode))
        {
            checkAndClearMem(blackList2HitPoint);
            blackList2HitPoint.putIfAbsent(hashCode, 0);
            outStr.append("--Add to blacklist for massive log!");
        }
    }

    private <Key, Value> void checkAndClearMem(ConcurrentHashMap<Key, Value> hashMap)
    {
        if (hashMap.size() >= MEM_SIZE_MAX)
        {
            hashMap.clear();
        }
    }

    // 同一日志在INTERVAL_MIN内连续出现达到HIGH_FRQ_THRESHOLD次时加入黑名单
    private boolean checkHighFreLog(String msg, StringBuffer outStr, int hashCode)
    {
        // Counts consecutive occurrences that each come less than 1000 ms after the previous one;
        // a longer gap restarts the count at 1. For example, 100 occurrences 10 ms apart reach the
        // threshold, blacklist the hash and reset the count to 1.
        boolean isHighFreq = false;

        long currentTime = new Date().getTime();
        if (hash2HFMap.containsKey(hashCode))
        {
            HighFrqStatistic hfStat = hash2HFMap.get(hashCode);
            int cnt = hfStat.getCnt();
            long lastTime = hfStat.getTime();
            if (currentTime - lastTime < INTERVAL_MIN)
            {
                if (++cnt >= HIGH_FRQ_THRESHOLD)
                {
                    checkAndClearMem(blackList2HitPoint);
                    isHighFreq = true;
                    cnt = 1;
                    // putIfAbsent keeps an existing hit counter, so an already blacklisted hash is
                    // not restarted, though the notice is still appended.
                    blackList2HitPoint.putIfAbsent(hashCode, 0);
                    outStr.append("--Add to blacklist for high frequency!");
                }
            }
            else
            {
                cnt = 1;
            }
            hfStat.setCnt(cnt);
            hfStat.setTime(currentTime);
        }
        else
        {
            checkAndClearMem(hash2HFMap);
            int cnt = 1;
            HighFrqStatistic hfStat = new HighFrqStatistic(cnt, currentTime);
            hash2HFMap.put(hashCode, hfStat);
        }
        return isHighFreq;
    }

    /**
     * Last-seen time and current burst count for one message hash.
     */
    private static class HighFrqStatistic
    {
        private int cnt;
        private long time;

        HighFrqStatistic(int cnt, long time)
        {
            this.cnt = cnt;
            this.time = time;
        }

        public int getCnt()
        {
            return cnt;
        }

        public long getTime()
        {
            return time;
        }

        public void setCnt(int cnt)
        {
            this.cnt = cnt;
        }

        public void setTime(long time)
        {
            this.time = time;
        }
    }

    /**
     * Count and byte totals for one message hash during analysis, ordered by level alone.
     */
    private static class LogStatistic implements Comparable<LogStatistic>
    {
        private final String logStr;
        private int printCnt;
        private int totalBytes;
        private long beginTime;
        private long endTime;
        private int level; // totalBytes/BLACK_LIST_LEVEL_THRESHOLD

        public LogStatistic(String log, byte basicLogLen)
        {
            logStr = log;
            printCnt = 1;
            // Level stays 0 here and is recomputed only on later appends.
            totalBytes = basicLogLen + log.length();
            beginTime = new Date().getTime();
            endTime = 0;
            level = 0;
        }

        public void appendLogStat(String log)
        {
            ++printCnt;
            totalBytes += log.length();
            endTime = new Date().getTime();

            // Integer division; for example, 250000 bytes give level 2.
            level = totalBytes / BLACK_LIST_LEVEL_THRESHOLD;
        }

        /**
         * One report row: level, count, bytes, begin and end epoch milliseconds, and the message,
         * in the column order of getStatTitle.
         */
        public String toString()
        {
            StringBuffer logStat = new StringBuffer();
            logStat.append(level);
            logStat.append(" ");
            logStat.append(printCnt);
            logStat.append(" ");
            logStat.append(totalBytes);
            logStat.append(" ");
            logStat.append(beginTime);
            logStat.append(" ");
            logStat.append(endTime);
            logStat.append(" ");
            logStat.append(logStr);
            logStat.append("\n");
            return logStat.toString();
        }

        public String getStatTitle()
        {
            StringBuffer logStat = new StringBuffer();
            logStat.append("level");
            logStat.append(" ");
            logStat.append("CNT");
            logStat.append(" ");
            logStat.append("bytes");
            logStat.append(" ");
            logStat.append("begin");
            logStat.append(" ");
            logStat.append("endTime");
            logStat.append(" ");
            logStat.append("message");
            logStat.append("\n");
            return logStat.toString();
        }

        /**
         * Orders by level only; equal levels compare as 0 whatever the other fields hold.
         */
        @Override
        public int compareTo(LogStatistic o)
        {
            if (level > o.level)
            {
                return 1;
            }
            else if (level < o.level)
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + (int) (this.beginTime ^ (this.beginTime >>> 32));
            result = prime * result + (int) (this.endTime ^ (this.endTime >>> 32));
            result = prime * result + this.level;
            result = prime * result + ((this.logStr == null) ? 0 : this.logStr.hashCode());
            result = prime * result + this.printCnt;
            result = prime * result + this.totalBytes;
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            LogStatistic other = (LogStatistic) obj;
            if (this.beginTime != other.beginTime)
            {
                return false;
            }
            if (this.endTime != other.endTime)
            {
                return false;
            }
            if (this.level != other.level)
            {
                return false;
            }
            if (this.logStr == null)
            {
                if (other.logStr != null)
                {
                    return false;
                }
            }
            else if (!this.logStr.equals(other.logStr))
            {
                return false;
            }
            if (this.printCnt != other.printCnt)
            {
                return false;
            }
            if (this.totalBytes != other.totalBytes)
            {
                return false;
            }
            return true;
        }

        public String getLogStr()
        {
            return logStr;
        }

        public int getLevel()
        {
            return level;
        }
    }

}
