/*
 * Static helpers that coerce loosely typed values to numbers, test digit strings, convert IPv4
 * addresses, sleep, read clocks, test calendar boundaries and hash strings to 64 bits. The numeric
 * getters return 0 for null, for unhandled types and for unparsable strings, logging parse errors
 * instead of throwing. The calendar checks use the JVM default time zone, while the UTC helpers
 * return epoch-based values.
 */
package com.misara.cbb.common.data.util;

import com.huawei.baize.web.base.ipaddress.AddressConvertUtils;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * data transform util
 *
 */
public class DataUtil {
    // one day last cycle hour of input
    private static final int LAST_HOUR_OF_INPUT = 23;
    private static final Logger logger = OssLogFactory.getLog(DataUtil.class);

    /**
     * Handles only Integer, Long, String and BigDecimal; any other type, such as Double, yields 0.
     */
    public static long getLong(Object obj) {
        if (obj == null) {
            return 0;
        }
        long ll = 0;
        if (obj instanceof Integer) {
            ll = (Integer) obj;
        } else if (obj instanceof Long) {
            ll = (Long) obj;
        } else if (obj instanceof String) {
            String strObj = (String) obj;
            // An empty string still reaches parseLong, which fails and is logged, so the result is
            // 0.
            if (strObj.isEmpty()) {
                ll = 0;
            }

            try {
                ll = Long.parseLong(strObj);
            } catch (NumberFormatException e) {
                logger.error("getLong error info: " + obj, e);
            }
        } else if (obj instanceof BigDecimal) {
            // longValue drops the fraction, e.g. 3.9 becomes 3.
            ll = ((BigDecimal) obj).longValue();
        }
        return ll;
    }

    /**
     * Handles Double, Integer, Long and String; BigDecimal and other types yield 0.
     */
    public static double getDouble(Object obj) {
        if (obj == null) {
            return 0;
        }
        double ll = 0;
        if (obj instanceof Double) {
            ll = (Double) obj;
        }
        if (obj instanceof Integer) {
            // Integers and longs are parsed from their decimal text, e.g. 5 becomes 5.0.
            ll = Double.parseDouble(String.valueOf(obj));
        } else if (obj instanceof Long) {
            ll = Double.parseDouble(String.valueOf(obj));
        } else if (obj instanceof String) {
            String strObj = (String) obj;
            if (strObj.isEmpty()) {
                ll = 0;
            }

            try {
                ll = Double.parseDouble(strObj);
            } catch (NumberFormatException e) {
                logger.error("getDouble error info: " + obj, e);
            }
        }
        return ll;
    }

    public static int getInt(Object obj) {
        if (obj == null) {
            return 0;
        }
        if (obj instanceof Integer) {
            return (Integer) obj;
        }

        // Casting keeps only the low 32 bits, e.g. 4294967297L becomes 1.
        if (obj instanceof Long) {
            long ll = (Long) obj;
            return (int) ll;
        }

        if (obj instanceof String) {
            String strObj = (String) obj;
            if (strObj.isEmpty()) {
                return 0;
            }
            try {
                // A string outside the int range, such as "3000000000", fails to parse and yields
                // 0.
                return Integer.parseInt(strObj);
            } catch (NumberFormatException e) {
                logger.error("getInt error info: " + obj, e);
            }
            return 0;
        }
        return 0;
    }

    /**
     * if string is a number(int or long,not float or double) return true otherwise false
     *
     * @param str
     *            input string
     * @return boolean
     */
    public static boolean isNumeric(String str) {
        if (((str == null) || str.isEmpty())) {
            return false;
        }
        // Only ASCII digits match, with no sign or decimal point: "007" is true and "-5" is false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * ip to long
     *
     * @param ipString
     *            like "192.168.87.27"
     * @return long
     */
    public static long ip2Long(String ipString) {
        return AddressConvertUtils.ipv4ToLong(ipString);
    }

    /**
     * long to ip
     *
     * @param src
     *            src long num, "217226267"
     * @return String
     */
    public static String long2Ip(long src) {
        return AddressConvertUtils.longToIpv4(src);
    }

    /**
     * thread sleep in millis time
     *
     * @param timeMillis
     */
    public static void sleep(long timeMillis) {
        // An interrupt is logged and the interrupt flag, which Thread.sleep clears when it throws,
        // is set again for the caller.
        try {
            Thread.sleep(timeMillis);
        } catch (InterruptedException e) {
            logger.error("InterruptedException while Thread sleeping" + e.getMessage());
            Thread.currentThread().interrupt();
        }
    }

    /**
     * get Utc Time millis
     *
     * @return long
     */
    public static long currentUtcTimeMillis() {
        // getTimeInMillis is epoch milliseconds whatever the zone, so the result equals
        // System.currentTimeMillis.
        TimeZone tz1 = TimeZone.getTimeZone("GMT");
        Calendar cal1 = Calendar.getInstance(tz1);
        return cal1.getTimeInMillis();
    }

    /**
     * get Utc Time second
     *
     * @return long
     */
    public static long currentUtcTimeSecond() {
        // Truncating division, so 1999 ms gives 1 second.
        return currentUtcTimeMillis() / 1000;
    }

    /**
     * get current time with millis seconds
     *
     * @return long
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * get current time with second
     *
     * @return long
     */
    public static long currentTimeSecond() {
        return System.currentTimeMillis() / 1000;
    }

    public static String currentTimetoString() {
        // Formatted in the JVM default time zone, not UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(Calendar.getInstance().getTime());

    }

    public static boolean isLastCycleOfYear(long timeInMilis) {
        Calendar packetTime = Calendar.getInstance();
        packetTime.setTimeInMillis(timeInMilis);
        // True for every instant in the last month of the year in the default calendar, not only
        // its final day.
        if (packetTime.get(Calendar.MONTH) == packetTime.getActualMaximum(Calendar.MONTH)) {
            logger.warn("YearlyAgg Last package for daily aggregation");
            return true;
        }
        return false;
    }

    public static boolean isLastCycleOfDay(long timeInMilis) {
        Calendar packetTime = Calendar.getInstance();
        packetTime.setTimeInMillis(timeInMilis);
        // True for any instant within hour 23 of the default time zone.
        if (packetTime.get(Calendar.HOUR_OF_DAY) == LAST_HOUR_OF_INPUT) {
            logger.warn("DailyAgg Last package for daily aggregation");
            return true;
        }
        return false;
    }

    public static boolean isLastCycleOfMonth(long timeMilis) {
        Calendar packetTime = Calendar.getInstance();
        packetTime.setTimeInMillis(timeMilis);
        // True for any instant on the last day of the month, e.g. February 29 in a leap year.
        if (packetTime.get(Calendar.DAY_OF_MONTH) == packetTime.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            logger.warn("MonthlyAgg Last package for daily aggregation");
            return true;
        }
        return false;
    }

    /**
     * hashCode to 64 bits
     *
     * @param str  string
     * @return long
     */
    public static long hashCode64(String str) {
        // Null and empty strings both hash to 0.
        if ((str == null) || str.isEmpty()) {
            return 0L;
        }
        long lconstant = 37;
        long lTotal = 17;
        byte[] charlist = str.getBytes(Charset.forName("utf-8"));
        // Starts at 17, then multiplies by 37 and adds each signed UTF-8 byte, letting overflow
        // wrap; "A" (byte 65) gives 17 * 37 + 65 = 694, and bytes above 0x7F are added as negative
        // values.
        for (byte c : charlist) {
            lTotal *= lconstant;
            lTotal += c;
        }
        return lTotal;
    }
}
