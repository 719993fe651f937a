/*
 * Records system-log entries by posting them to the platform's REST audit service. The key-based
 * writeLog resolves source, operation and detail to text in the system locale, then delegates to
 * writeLogString. writeLogString builds a SystemLogInfo stamped with the current time and the enum
 * values, then calls writeLog. That method serialises the record to JSON with the shared
 * ObjectMapper, posts it, and returns the number in the response body, or -1 when serialisation or
 * the post fails.
 */
package com.misara.cbb.common.log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>系统日志工具类，该类实现系统日志、操作日志接口，供其它模块应用</p>
 *
 */
public class SystemLogUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(SystemLogUtils.class);

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private static final int HTTP_CODE_SUCCESS = 200;

    private static final int HTTP_CODE_CREATED = 201;

    private SystemLogUtils() {
    }

    /**
     * <p>
     * 功能：记录一条日志记录
     * </p>
     *
     * @param log
     * @return batchID 批量ID
     * @see {@link SystemLogInfo}
     */
    public static long writeLog(SystemLogInfo log) {
        RestfulParametes restParametes = new RestfulParametes();
        // Stays -1 unless the service answers 200 or 201, so callers can treat -1 as failure.
        long sn = -1;
        try {
            restParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
            restParametes.setRawData(OBJECT_MAPPER.writeValueAsString(log));
            RestfulResponse restRsp = new RestAdapter(RestfulBackendProxy.getRestful())
                    .post("/rest/plat/audit/v1/systemlogs", restParametes);
            if (restRsp.getStatus() != HTTP_CODE_SUCCESS && restRsp.getStatus() != HTTP_CODE_CREATED) {
                LOGGER.error("writeOperationLog, post failed, status: {}", restRsp.getStatus());

            } else {
                // The body is parsed as a decimal long; a non-numeric body throws
                // NumberFormatException out of this method, since only IOException and
                // ServiceException are caught.
                sn = Long.parseLong(restRsp.getResponseContent());
            }
        } catch (IOException e) {
            // Jackson's JsonProcessingException is an IOException, so a record that cannot be
            // serialised ends here and the method returns -1.
            LOGGER.error("writeSystemLog, serilize log fail");
        } catch (ServiceException e) {
            LOGGER.error("writeSystemLog, exception when call rest");
        }
        return sn;
    }

    /**
     * <p>
     * 功能：记录一条日志记录，来源、操作和详情按资源串key取当前语言的文本
     * </p>
     *
     * @param level = LogLevel.*;
     * @param sourceKey 来源对应的资源串key;
     * @param operationKey 操作对应的资源串key;
     * @param detailKey 详情对应的资源串key;
     * @param result = LogResult.*;
     * @return batchID 批量ID
     * @see {@link LogLevel} {@link LogResult}
     */
    public static long writeLog(LogLevel level,
            String sourceKey, String operationKey, String detailKey, LogResult result) {

        Locale loc = SysEnvironment.getLocale();
        return writeLogString(level, ResourceUtil.getMessage(sourceKey, loc),
                ResourceUtil.getMessage(operationKey, loc), ResourceUtil.getMessage(detailKey, loc), result);
    }

    /**
     *
     * <p>
     * 功能：记录一条日志记录
     * </p>
     * @param level = LogLevel.*;
     * @param source 直接为字符串;
     * @param operation 直接为字符串;
     * @param detail 直接为字符串;
     * @param result = LogResult.*;
     * @return batchID 批量ID
     * @see {@link LogLevel} {@link LogResult}
     */
    public static long writeLogString(LogLevel level,
            String source, String operation, String detail, LogResult result) {
        SystemLogInfo log = new SystemLogInfo();
        log.setDateTime(System.currentTimeMillis());
        log.setLevel(level.getValue());
        log.setResult(result.getValue());
        log.setSource(source);
        log.setOperation(operation);
        log.setDetail(detail);
        return writeLog(log);
    }
}
