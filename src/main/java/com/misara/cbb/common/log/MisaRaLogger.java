/*
 * Implements the platform Logger interface on top of an slf4j logger, adding message screening,
 * fatal marking and audit-style operation records. Each screened level method first checks the
 * level on the underlying logger. It then hands the message and any arguments to the static
 * SmartLogAnalyzer shared by all instances, and logs only if that returns true, using the text the
 * analyzer left in a fresh StringBuffer. All output goes through logData, which writes only when
 * the slf4j logger is location aware. Static helpers build prefixed messages and range strings,
 * and the level getters and setters reach through to log4j when the slf4j logger is a log4j
 * Logger.
 */
package com.misara.cbb.common.log;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.roa.common.HttpContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Level;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.spi.LocationAwareLogger;

/**
 * MisaRa LogWriter based on Slf4j 
 *
 */
public class MisaRaLogger implements Logger {
    // underlying slf4j logger
    private transient org.slf4j.Logger logger;
    /**
     * Passed to LocationAwareLogger.log as the wrapper's class name so the backend reports the
     * caller of these methods, not a line inside this class, as the log location.
     */
    private static final String FQCN = MisaRaLogger.class.getName();
    /**
     * One analyzer shared by all instances and threads; each screened logging method asks it
     * whether to print and lets it write the final text into the caller's StringBuffer.
     */
    private static SmartLogAnalyzer analyzeEngine = new SmartLogAnalyzer();
    private String hostName = null;
    /**
     * Highest valid index into MisaraLogLevel.LEVEL_STRINGS, which has five entries, so
     * levelFromInt accepts 0 through 4.
     */
    public static final int MAX_COUNT = 4;

    /**
     * prefix enum
     *
     */
    public enum PrefixEnum {
        NETMATRIX, CONTROLLER, BASIC, REPORT, COLLECTOR
    };

    /**
    * do nothing
    */
    public MisaRaLogger() {
        // Leaves logger null; the level checks and getName call methods on it directly.
        logger = null;
    }

    /**
    * create a new Logger instance
    *
    * @param clazz the class being logged
    */
    public MisaRaLogger(Class<?> clazz) {
        this(clazz.getName());
    }

    /**
    * create a new Logger instance
    *
    * @param name the name of this Logger
    */
    public MisaRaLogger(String name) {
        // Binds to the slf4j logger with this name; it is set before the try block because the
        // catch reports failures through error(), which reads logger.
        logger = LoggerFactory.getLogger(name);

        // 进程的名字
        try {
            // slf4j holds MDC values per thread, so processName and hostName are attached only to
            // log lines written on the thread running this constructor.
            MDC.put("processName", DefaultEnvUtil.getProcessName());
            if (hostName == null) {
                hostName = InetAddress.getLocalHost().getHostName();
                MDC.put("hostName", hostName);
            }
        } catch (IllegalArgumentException | UnknownHostException e) {
            // An IllegalArgumentException or UnknownHostException is logged and swallowed, so
            // construction still succeeds; a failure in either lookup skips the MDC steps after
            // it.
            error("Get local host IP failed!", e);
        }
    }

    /**
     * @param msg
     *            need to add prefix
     * @param prefix
     *            prefix
     * @return msg after add prefix
     */
    public static String addPrefix(String msg, PrefixEnum prefix) {
        // Prepends the tag for the enum constant, e.g. addPrefix("disk full", REPORT) gives
        // "<REPORT>disk full"; a null msg yields "<REPORT>null", and a null prefix makes the
        // switch throw NullPointerException.
        switch (prefix) {
        case NETMATRIX:
            msg = "<NETMATRIX>" + msg;
            break;
        case CONTROLLER:
            msg = "<CONTROLLER>" + msg;
            break;
        case BASIC:
            msg = "<BASIC>" + msg;
            break;
        case REPORT:
            msg = "<REPORT>" + msg;
            break;
        case COLLECTOR:
            msg = "<COLLECTOR>" + msg;
            break;
        default:
            break;
        }
        return msg;
    }

    /**
     * Renames the calling thread; a null or empty name leaves the current name unchanged.
     */
    public static void setThreadName(String threadName) {
        if (threadName != null && threadName.length() > 0) {
            Thread.currentThread().setName(threadName);
        }
    }

    /**
     * build include rang string
     *
     * @param min
     *            min
     * @param max
     *            max
     * @return rang string
     */
    public static String getRangeInclude(int min, int max) {
        // For min 1 and max 5 this returns "(1<=X<=5)"; the bounds are not checked, so min greater
        // than max is rendered as given.
        return "(" + String.valueOf(min) + "<=X<=" + String.valueOf(max) + ")";
    }

    /**
     * build exclude rang string
     *
     * @param min
     *            min
     * @param max
     *            max
     * @return rang string
     */
    public static String getRangeExclude(int min, int max) {
        // For min 1 and max 5 this returns "(X<1,5<X)", describing values outside the closed
        // range.
        return "(X<" + String.valueOf(min) + "," + String.valueOf(max) + "<X)";
    }

    /**
     * Builds the text for operation(): fields are joined by bracket separators with no leading '['
     * and no trailing ']', e.g. user "bob", remoteIP "h1", operation "login", success, details
     * "ok" gives "bob][h1][login][success][ok".
     */
    private static String constructLogMsg(String user, String remoteIP, String operation, boolean isSuccess,
            String details) {
        boolean isGotBracketR = false;
        boolean isGotBracketL = false;
        String retMsg = "";
        // A null user is written as "admin".
        if (user != null) {
            retMsg = retMsg.concat(user).concat("]");
        } else {
            retMsg = retMsg.concat("admin").concat("]");
        }

        // A null remoteIP or operation becomes an empty pair "[]", keeping the later fields in the
        // same positions.
        if (remoteIP != null) {
            retMsg = retMsg.concat("[").concat(remoteIP).concat("]");
        } else {
            retMsg = retMsg.concat("[]");
        }
        if (operation != null) {
            retMsg = retMsg.concat("[").concat(operation).concat("]");
        } else {
            retMsg = retMsg.concat("[]");
        }
        // With no details the result flag is left open, e.g. null user and remoteIP, operation
        // "login", failure gives "admin][][login][failed".
        if (details != null) {
            if (isSuccess) {
                retMsg = retMsg.concat("[success]");
            } else {
                retMsg = retMsg.concat("[failed]");
            }
            retMsg = retMsg.concat("[").concat(details);
        } else {
            if (isSuccess) {
                retMsg = retMsg.concat("[success");
            } else {
                retMsg = retMsg.concat("[failed");
            }
        }

        return retMsg;
    }

    // ***************************Beginning of
    // override*****************************************
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isErrorEnabled() {
        return logger.isErrorEnabled();
    }

    /**
     * slf4j has no separate fatal level, so this reports the ERROR setting; fatal() logs at ERROR
     * with a FATAL marker.
     */
    public boolean isFatalEnabled() {
        return logger.isErrorEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    public boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }

    /**
     * Logs only when trace is enabled and the analyzer accepts the message; the written text is
     * what the analyzer put in strBuf, not message itself. debug, info, warn and error below
     * follow the same pattern.
     */
    public void trace(String message, Throwable t) {
        StringBuffer strBuf = new StringBuffer();
        if (isTraceEnabled() && analyzeEngine.isPrintable(message, strBuf)) {
            // An IOException is not passed on, so only the message is logged without its stack
            // trace; any other throwable, including null, is forwarded.
            if (t instanceof IOException) {
                logData(null, LocationAwareLogger.TRACE_INT, strBuf.toString(), null, null);
            } else {
                logData(null, LocationAwareLogger.TRACE_INT, strBuf.toString(), null, t);
            }
        }
    }

    public void debug(String message, Throwable t) {
        StringBuffer strBuf = new StringBuffer();
        if (isDebugEnabled() && analyzeEngine.isPrintable(message, strBuf)) {
            if (t instanceof IOException) {
                logData(null, LocationAwareLogger.DEBUG_INT, strBuf.toString(), null, null);
            } else {
                logData(null, LocationAwareLogger.DEBUG_INT, strBuf.toString(), null, t);
            }
        }
    }

    public void info(String message, Throwable t) {
        StringBuffer strBuf = new StringBuffer();
        if (isInfoEnabled() && analyzeEngine.isPrintable(message, strBuf)) {
            if (t instanceof IOException) {
                logData(null, LocationAwareLogger.INFO_INT, strBuf.toString(), null, null);
            } else {
                logData(null, LocationAwareLogger.INFO_INT, strBuf.toString(), null, t);
            }
        }
    }

    public void warn(String message, Throwable t) {
        StringBuffer strBuf = new StringBuffer();
        if (isWarnEnabled() && analyzeEngine.isPrintable(message, strBuf)) {
            if (t instanceof IOException) {
                logData(null, LocationAwareLogger.WARN_INT, strBuf.toString(), null, null);
            } else {
                logData(null, LocationAwareLogger.WARN_INT, strBuf.toString(), null, t);
            }
        }
    }

    public void error(String message, Throwable t) {
        StringBuffer strBuf = new StringBuffer();
        if (isErrorEnabled() && analyzeEngine.isPrintable(message, strBuf)) {
            if (t instanceof IOException) {
                logData(null, LocationAwareLogger.ERROR_INT, strBuf.toString(), null, null);
            } else {
                logData(null, LocationAwareLogger.ERROR_INT, strBuf.toString(), null, t);
            }
        }
    }

    public void fatal(String message, Throwable t) {
        StringBuffer strBuf = new StringBuffer();
        if (isFatalEnabled() && analyzeEngine.isPrintable(message, strBuf)) {
            // The FATAL marker lets backends tell these ERROR-level events apart from plain
            // error() calls.
            Marker fatal = MarkerFactory.getMarker("FATAL");
            if (t instanceof IOException) {
                logData(fatal, LocationAwareLogger.ERROR_INT, strBuf.toString(), null, null);
            } else {
                logData(fatal, LocationAwareLogger.ERROR_INT, strBuf.toString(), null, t);
            }
        }
    }

    /**
     * Built only when debug is on and not screened by the analyzer; each argument is followed by
     * ", ", so methodEntry("a", 2) logs "entry:a, 2, " and a null array logs just "entry:".
     */
    public void methodEntry(Object... args) {
        if (isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("entry:");
            if (args != null) {
                for (Object arg : args) {
                    sb.append(arg).append(", ");
                }
            }
            logData(null, LocationAwareLogger.DEBUG_INT, sb.toString(), null, null);
        }
    }

    /**
     * Same format and conditions as methodEntry, with an "exit:" head.
     */
    public void methodExit(Object... args) {
        if (isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("exit:");
            if (args != null) {
                for (Object arg : args) {
                    sb.append(arg).append(", ");
                }
            }
            logData(null, LocationAwareLogger.DEBUG_INT, sb.toString(), null, null);
        }
    }

    public String getLevelString() {
        String levelString;
        // Level details are available only when the slf4j logger object is itself a log4j Logger;
        // otherwise this returns an empty string and getLevelInt returns 0.
        if (logger instanceof org.apache.log4j.Logger) {
            org.apache.log4j.Logger log = (org.apache.log4j.Logger) logger;
            levelString = log.getEffectiveLevel().toString();
        } else {
            levelString = "";
        }
        return levelString;
    }

    public int getLevelInt() {
        int levelInt;
        if (logger instanceof org.apache.log4j.Logger) {
            org.apache.log4j.Logger log = (org.apache.log4j.Logger) logger;
            // Uses log4j's own integer scale for the effective level, which is inherited from
            // ancestor loggers when none is set on this one.
            levelInt = log.getEffectiveLevel().toInt();
        } else {
            levelInt = 0;
        }
        return levelInt;
    }

    // delegate to log4j logger
    public void setLevel(String slevel) {
        // Has no effect unless the logger is a log4j Logger; log4j maps an unrecognised name to
        // DEBUG.
        if (logger instanceof org.apache.log4j.Logger) {
            org.apache.log4j.Logger log = (org.apache.log4j.Logger) logger;
            log.setLevel(Level.toLevel(slevel));
        }
    }

    // delegate to log4j logger
    public void setLevel(int ilevel) {
        // Maps 0 to 4 onto DEBUG, INFO, WARN, ERROR and FATAL; any other value becomes "NONE",
        // which log4j does not recognise, so the level ends up DEBUG.
        String slevel = MisaraLogLevel.levelFromInt(ilevel);
        setLevel(slevel);
    }

    public void trace(String message) {
        StringBuffer strBuf = new StringBuffer();
        if (isTraceEnabled() && analyzeEngine.isPrintable(message, strBuf)) {
            logData(null, LocationAwareLogger.TRACE_INT, strBuf.toString(), null, null);
        }
    }

    public void debug(String message) {
        StringBuffer strBuf = new StringBuffer();
        if (isDebugEnabled() && analyzeEngine.isPrintable(message, strBuf)) {
            logData(null, LocationAwareLogger.DEBUG_INT, strBuf.toString(), null, null);
        }
    }

    public void info(String message) {
        StringBuffer strBuf = new StringBuffer();
        if (isInfoEnabled() && analyzeEngine.isPrintable(message, strBuf)) {
            logData(null, LocationAwareLogger.INFO_INT, strBuf.toString(), null, null);
        }
    }

    public void warn(String message) {
        StringBuffer strBuf = new StringBuffer();
        if (isWarnEnabled() && analyzeEngine.isPrintable(message, strBuf)) {
            logData(null, LocationAwareLogger.WARN_INT, strBuf.toString(), null, null);
        }
    }

    public void error(String message) {
        StringBuffer strBuf = new StringBuffer();
        if (isErrorEnabled() && analyzeEngine.isPrintable(message, strBuf)) {
            logData(null, LocationAwareLogger.ERROR_INT, strBuf.toString(), null, null);
        }
    }

    public void fatal(String message) {
        StringBuffer strBuf = new StringBuffer();
        if (isFatalEnabled() && analyzeEngine.isPrintable(message, strBuf)) {
            Marker fatal = MarkerFactory.getMarker("FATAL");
            logData(fatal, LocationAwareLogger.ERROR_INT, strBuf.toString(), null, null);
        }
    }

    /**
     * The formatting overloads hand format and arguments to the analyzer and give logData no
     * argument array, so the logged text is whatever the analyzer placed in strBuf from them.
     */
    public void trace(String format, Object... argArray) {
        StringBuffer strBuf = new StringBuffer();
        if (isTraceEnabled() && analyzeEngine.isPrintable(format, strBuf, argArray)) {
            logData(null, LocationAwareLogger.TRACE_INT, strBuf.toString(), null, null);
        }
    }

    public void trace(String format, Object paramObject1, Object paramObject2) {
        StringBuffer strBuf = new StringBuffer();
        if (isTraceEnabled() && analyzeEngine.isPrintable(format, strBuf, paramObject1, paramObject2)) {
            logData(null, LocationAwareLogger.TRACE_INT, strBuf.toString(), null, null);
        }
    }

    public void trace(String format, Object paramObject) {
        StringBuffer strBuf = new StringBuffer();
        if (isTraceEnabled() && analyzeEngine.isPrintable(format, strBuf, paramObject)) {
            logData(null, LocationAwareLogger.TRACE_INT, strBuf.toString(), null, null);
        }
    }

    public void debug(String format, Object... argArray) {
        StringBuffer strBuf = new StringBuffer();
        if (isDebugEnabled() && analyzeEngine.isPrintable(format, strBuf, argArray)) {
            logData(null, LocationAwareLogger.DEBUG_INT, strBuf.toString(), null, null);
        }
    }

    public void debug(String format, Object paramObject1, Object paramObject2) {
        StringBuffer strBuf = new StringBuffer();
        if (isDebugEnabled() && analyzeEngine.isPrintable(format, strBuf, paramObject1, paramObject2)) {
            logData(null, LocationAwareLogger.DEBUG_INT, strBuf.toString(), null, null);

        }
    }

    public void debug(String format, Object paramObject) {
        StringBuffer strBuf = new StringBuffer();
        if (isDebugEnabled() && analyzeEngine.isPrintable(format, strBuf, paramObject)) {
            logData(null, LocationAwareLogger.DEBUG_INT, strBuf.toString(), null, null);
        }
    }

    public void info(String format, Object... argArray) {
        StringBuffer strBuf = new StringBuffer();
        if (isInfoEnabled() && analyzeEngine.isPrintable(format, strBuf, argArray)) {
            logData(null, LocationAwareLogger.INFO_INT, strBuf.toString(), null, null);
        }
    }

    public void info(String format, Object paramObject1, Object paramObject2) {
        StringBuffer strBuf = new StringBuffer();
        if (isInfoEnabled() && analyzeEngine.isPrintable(format, strBuf, paramObject1, paramObject2)) {
            logData(null, LocationAwareLogger.INFO_INT, strBuf.toString(), null, null);
        }
    }

    public void info(String format, Object paramObject) {
        StringBuffer strBuf = new StringBuffer();
        if (isInfoEnabled() && analyzeEngine.isPrintable(format, strBuf, paramObject)) {
            logData(null, LocationAwareLogger.INFO_INT, strBuf.toString(), null, null);
        }
    }

    public void warn(String format, Object... argArray) {
        StringBuffer strBuf = new StringBuffer();
        if (isWarnEnabled() && analyzeEngine.isPrintable(format, strBuf, argArray)) {
            logData(null, LocationAwareLogger.WARN_INT, strBuf.toString(), null, null);
        }
    }

    public void warn(String format, Object paramObject1, Object paramObject2) {
        StringBuffer strBuf = new StringBuffer();
        if (isWarnEnabled() && analyzeEngine.isPrintable(format, strBuf, paramObject1, paramObject2)) {
            logData(null, LocationAwareLogger.WARN_INT, strBuf.toString(), null, null);
        }
    }

    public void warn(String format, Object paramObject) {
        StringBuffer strBuf = new StringBuffer();
        if (isWarnEnabled() && analyzeEngine.isPrintable(format, strBuf, paramObject)) {
            logData(null, LocationAwareLogger.WARN_INT, strBuf.toString(), null, null);
        }
    }

    public void error(String format, Object... argArray) {
        StringBuffer strBuf = new StringBuffer();
        if (isErrorEnabled() && analyzeEngine.isPrintable(format, strBuf, argArray)) {
            logData(null, LocationAwareLogger.ERROR_INT, strBuf.toString(), null, null);
        }
    }

    public void error(String format, Object paramObject1, Object paramObject2) {
        StringBuffer strBuf = new StringBuffer();
        if (isErrorEnabled() && analyzeEngine.isPrintable(format, strBuf, paramObject1, paramObject2)) {
            logData(null, LocationAwareLogger.ERROR_INT, strBuf.toString(), null, null);
        }
    }

    public void error(String format, Object paramObject) {
        StringBuffer strBuf = new StringBuffer();
        if (isErrorEnabled() && analyzeEngine.isPrintable(format, strBuf, paramObject)) {
            logData(null, LocationAwareLogger.ERROR_INT, strBuf.toString(), null, null);
        }
    }

    public void fatal(String format, Object... argArray) {
        StringBuffer strBuf = new StringBuffer();
        if (isFatalEnabled() && analyzeEngine.isPrintable(format, strBuf, argArray)) {
            Marker fatal = MarkerFactory.getMarker("FATAL");
            logData(fatal, LocationAwareLogger.ERROR_INT, strBuf.toString(), null, null);
        }
    }

    public void fatal(String format, Object paramObject1, Object paramObject2) {
        StringBuffer strBuf = new StringBuffer();
        if (isFatalEnabled() && analyzeEngine.isPrintable(format, strBuf, paramObject1, paramObject2)) {
            Marker fatal = MarkerFactory.getMarker("FATAL");
            logData(fatal, LocationAwareLogger.ERROR_INT, strBuf.toString(), null, null);
        }
    }

    public void fatal(String format, Object paramObject) {
        StringBuffer strBuf = new StringBuffer();
        if (isFatalEnabled() && analyzeEngine.isPrintable(format, strBuf, paramObject)) {
            Marker fatal = MarkerFactory.getMarker("FATAL");
            logData(fatal, LocationAwareLogger.ERROR_INT, strBuf.toString(), null, null);
        }
    }

    /**
     * Returns the name the slf4j logger was created with, which is the string or class name given
     * to the constructor.
     */
    public String getName() {
        return logger.getName();
    }

    // ***************************End of override*****************************************

    // ***************************Beginning of Partial Implement of
    // MisaRaLogger*******************************
    private void logData(Marker marker, int level, String message, Object[] argArray, Throwable t) {
        // All logging funnels through here; if the slf4j binding is not location aware, the call
        // writes nothing.
        if (logger instanceof LocationAwareLogger) {
            LocationAwareLogger ll = (LocationAwareLogger) logger;
            // when argArray exist, add to message for every target of printing
            if (argArray != null) {
                FormattingTuple ft = MessageFormatter.arrayFormat(message, argArray);
                message = ft.getMessage();
            }
            ll.log(marker, FQCN, level, message, argArray, t);
        }
    }

    /**
     * used for operation or security log print
     *
     * @param httpContext
     *            httpContext
     * @param operation
     *            operation
     * @param details
     *            details
     * @param isSuccess
     *            describe if operate success or not
     */
    public void operation(HttpContext httpContext, String operation, String details, boolean isSuccess) {
        String message;
        // Without a context the record uses the defaults, user "admin" and an empty address pair.
        if (httpContext == null) {
            message = constructLogMsg(null, null, operation, isSuccess, details);
        } else {
            // User and address come from the servlet request; getRemoteUser returns null for
            // unauthenticated requests, which then also records "admin".
            message = constructLogMsg(httpContext.getHttpServletRequest().getRemoteUser(),
                    httpContext.getHttpServletRequest().getRemoteAddr(), operation, isSuccess, details);
        }
        // Successful operations log at INFO and failed ones at ERROR, both still screened by the
        // analyzer.
        if (isSuccess) {
            info(message);
        } else {
            error(message);
        }
    }

    /**
     * used for operation or security log print when no http context exist
     *
     * @param operation
     *            operationStr
     * @param details
     *            detailsString
     * @param isSuccess
     *            describe if operate success or not
     */
    public void operation(String operation, String details, boolean isSuccess) {
        // Produces the same record as the context form given a null context: "admin" for the user
        // and "[]" for the address.
        String message = constructLogMsg(null, null, operation, isSuccess, details);
        if (isSuccess) {
            info(message);
        } else {
            error(message);
        }
    }

    /**
     * logs the message at warn level with a "<SECURITY>" prefix
     *
     * @param message
     *            message
     */
    public void security(String message) {
        // The prefixed text still goes through warn(), so the analyzer can drop or rewrite it.
        warn("<SECURITY>" + message);
    }

    /**
     * logs the message at warn level without passing it through the log analyzer
     *
     * @param message
     *            message
     */
    public void printWithWarn(String message) {
        if (isWarnEnabled()) {

            logData(null, LocationAwareLogger.WARN_INT, message, null, null);
        }
    }

    // ***************************End of Partial Implement of MisaRaLogger*******************************

    // ***************************Beginning of Total private Implement of
    // MisaRaLogger*******************************
    /**
     * @param message
     *            msg need log format
     * @param argArray
     *            param array
     * @return parametered string
     */
    private String formatArrayMsg(String message, Object... argArray) {
        // Fills slf4j {} placeholders in order, e.g. ("disk {} at {}", "sda", 90) gives "disk sda
        // at 90"; surplus arguments are ignored.
        FormattingTuple ft = MessageFormatter.arrayFormat(message, argArray);
        return ft.getMessage();
    }

    // ***************************End of Total private Implement of
    // MisaRaLogger*******************************

    // ***************************private class for log level convert***********************************//
    private static class MisaraLogLevel {
        /**
         * Index order matches the int levels accepted by setLevel(int), from 0 for DEBUG up to 4
         * for FATAL.
         */
        private static final String[] LEVEL_STRINGS = { "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

        private static String levelFromInt(int level) {
            String sLevel = "NONE";
            // The range check keeps the array index in bounds; e.g. 3 gives "ERROR", while -1 or 5
            // give "NONE".
            if (level >= 0 && level <= MAX_COUNT) {
                sLevel = LEVEL_STRINGS[level];
            }

            return sLevel;
        }
    }
}
