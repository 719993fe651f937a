/*
 * Keeps in-memory FIFO queues per event id. Producers call pushEvent; a consumer calls getEvent,
 * which re-checks its queue every 500 ms for up to two minutes and takes the oldest item. Ids come
 * from getUniqueEventId, and releaseMap drops a queue when it is done. Memory is bounded: once
 * 1000 ids exist, the 100 oldest are evicted, and a queue that reaches 1500 items is cleared
 * before the next append. Every change happens under the class lock.
 */
package com.misara.cbb.common.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实现长轮询
 */
public class LongPollingUtil {
    /**
     * 设置超时时间(超过超时时间将会返回空) 120000 ms = 2 min
     */
    private static final long TIME_OUT_MILLIS = 120000;

    /**
     * 63 characters: digits, underscore, and lower- and upper-case letters.
     */
    private static final String allChar = "0123456789_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final int TASK_ID_LENGTH = 12;

    private static int MAX_MAP_SIZE = 1000;

    private static int MAX_LIST_SIZE = 1500;

    private static int ONCE_CLEAR_SIZE = 100;

    /**
     * Although this is a ConcurrentHashMap, compound get-then-put steps still rely on the class
     * lock.
     */
    private static Map<String, List<Object>> result = new ConcurrentHashMap<>();

    /**
     * Ids in insertion order; releaseMap() evicts from the front of this list, so the oldest
     * queues go first.
     */
    private static List<String> cacheEventID = new ArrayList<>();

    /**
     * 将事件id和事件内容放入result
     *
     * @param event   事件id
     * @param content 事件内容
     */
    public static synchronized void pushEvent(String event, Object content) {
        // Eviction runs before the lookup, so a queue for this very event can itself be dropped if
        // it is among the oldest.
        checkMapSize();
        List<Object> holder = result.get(event);
        if (holder == null) {
            holder = new ArrayList<>();
            result.put(event, holder);
            cacheEventID.add(event);
        } else {
            // A full queue loses all its pending items, so after this call it holds only the new
            // content.
            checkListSize(holder);
        }
        holder.add(content);
    }

    /**
     * 根据事件id去result查找事件
     *
     * @param event 事件id
     * @return 事件
     */
    public static Object getEvent(String event) {
        long intoTime = System.currentTimeMillis();
        Object res = null;
        // The class lock, which pushEvent and releaseMap hold too, guards the event lists; wait
        // releases it.
        Object waitLock = LongPollingUtil.class;
        while (true) {
            synchronized (waitLock) {
                List<Object> holder = result.get(event);
                if (holder != null && 0 < holder.size()) {
                    // Takes the oldest item.
                    res = holder.remove(0);
                }
                long usedTIme = System.currentTimeMillis() - intoTime;
                // The timeout is checked only after a take attempt, so a wait can end up to 500 ms
                // past two minutes; the result is then null.
                if (res != null || usedTIme > TIME_OUT_MILLIS) {
                    break;
                }
                try {
                    // wait releases the class lock so that pushEvent can run. Nothing in this
                    // class calls notify, so a new item is seen at the next 500 ms wake-up.
                    waitLock.wait(500);
                } catch (InterruptedException e) {
                    // keeps the interrupt for the caller to see
                    Thread.currentThread().interrupt();
                    // Leaves the loop with res still null.
                    break;
                }
            }
        }
        return res;
    }

    /**
     * 产生一个唯一的id
     *
     * @return id
     */
    public static String getUniqueEventId() {
        // Draws ids until one is not a current key. The id is not reserved until pushEvent stores
        // it.
        synchronized (LongPollingUtil.class) {
            String s;
            for (s = generateEventId(); result.get(s) != null; s = generateEventId()) {
                // Do nothing.
            }
            return s;
        }
    }

    /**
     * 产生一个id，长度是TASK_ID_LENGTH,组成：字母(大小写)，数字，下划线，是否重复需要判断。
     *
     * @return id
     */
    private static String generateEventId() {
        StringBuffer sb = new StringBuffer();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < TASK_ID_LENGTH; i++) {
            sb.append(allChar.charAt(random.nextInt(allChar.length())));
        }
        return sb.toString();
    }

    /**
     * 从result中释放事件id
     *
     * @param eventID 事件id
     */
    public static synchronized void releaseMap(String eventID) {
        // Removes the id from both structures so that eviction cannot later act on an id that is
        // already gone.
        result.remove(eventID);
        cacheEventID.remove(eventID);
    }

    private static void checkMapSize() {
        if (result.size() >= MAX_MAP_SIZE) {
            releaseMap();
        }
    }

    private static void checkListSize(List<Object> list) {
        if (list.size() >= MAX_LIST_SIZE) {
            releaseList(list);
        }
    }

    private static void releaseMap() {
        int releasedNum = 0;
        // The post-increment allows up to 100 removals. For example, 1000 ids become 900, then
        // pushEvent adds its id to make 901.
        while (releasedNum++ < ONCE_CLEAR_SIZE && cacheEventID.size() > 0) {
            result.remove(cacheEventID.remove(0));
        }
    }

    private static void releaseList(List<Object> list) {
        list.clear();
    }

}
