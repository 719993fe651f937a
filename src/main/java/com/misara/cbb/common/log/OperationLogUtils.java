/*
 * Writes audit records to the platform audit service. writeLogString builds an OperLogInfo from
 * the given texts plus the request's token project and domain, its login address and its user
 * name. writeLog then serializes the record with Jackson and POSTs it to /rest/plat/audit/v1/logs.
 * The key-based writeLog overload first translates the source, operation and detail keys. Each
 * path returns the service's log number, or -1.
 */
package com.misara.cbb.common.log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.token.OMToken;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.misara.cbb.common.util.HttpContextUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationLogUtils
{
	public final static int HTTP_CODE_SUCCESS = 200;
	public final static int HTTP_CODE_CREATED = 201;

	private static final Logger logger = LoggerFactory.getLogger(OperationLogUtils.class);
	private static final ObjectMapper objMapper = new ObjectMapper();
	//返回值为产生的系统日志编号

	public static long writeLog(OperLogInfo log)
	{
		RestfulParametes restParametes = new RestfulParametes();
		// Stays -1 when serialization fails, when the REST call throws, or when the status is
		// neither 200 nor 201. Only a success status replaces it with the number parsed from the
		// response body.
		long sn = -1;

		try
		{		    
            // Tenant headers are added only when refreshOMTokenInfo found a token; the domain id
            // goes along with the project id without a check of its own.
            if (log.getProjectId() != null)
            {
                restParametes.putHttpContextHeader("x-user-project", log.getProjectId());
                restParametes.putHttpContextHeader("x-user-domain", log.getDomainId());
            }
			restParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
			restParametes.setRawData(objMapper.writeValueAsString(log));			
			RestfulResponse  restRsp = new RestAdapter(RestfulBackendProxy.getRestful()).post("/rest/plat/audit/v1/logs", restParametes);
			
			if(restRsp.getStatus() != HTTP_CODE_SUCCESS && restRsp.getStatus() != HTTP_CODE_CREATED)
				logger.error("writeOperationLog, post failed, status: {}", restRsp.getStatus());
				else
				sn = Long.parseLong(restRsp.getResponseContent());
		}
		catch(IOException e)
		{
			logger.error("writeOperationLog, serilize log fail");
		}
		catch(ServiceException e)
		{
			logger.error("writeOperationLog, exception when call rest");
		}

		return sn;
	}

	public final static long writeLog(HttpServletRequest httpRequest ,LogLevel level, String targetObj, String sourceKey, 
	        String operationKey, String detailKey, LogResult result)
	{
	    Locale loc = SysEnvironment.getLocale();
        // targetObj is passed through as given, while sourceKey, operationKey and detailKey are
        // treated as message keys and translated under the current locale.
        return writeLogString(httpRequest, level, targetObj, ResourceUtil.getMessage(sourceKey, loc), 
                ResourceUtil.getMessage(operationKey, loc), ResourceUtil.getMessage(detailKey, loc), result);
	}

	private final static void refreshOMTokenInfo(HttpServletRequest httpRequest,OperLogInfo log)
    {
	    OMToken omToken = HttpContextUtil.getOMToken(httpRequest);
	    // Without a token, project and domain stay null, so writeLog omits the tenant headers.
	    if ( omToken != null )
	    {
	        log.setProjectId(omToken.getProjectId());
	        log.setDomainId(omToken.getDomainID());
	    }
    }
	    
	public final static long writeLogString(HttpServletRequest httpRequest ,LogLevel level, String targetObj, String source, 
	        String operation, String detail, LogResult result)
	{
	    OperLogInfo log = new OperLogInfo();
	    log.setDateTime(System.currentTimeMillis());
	    log.setLevel(level.getValue());
	    log.setResult(result.getValue());
	    log.setTargetObj(targetObj);
	    log.setSource(source);
	    log.setOperation(operation);
	    log.setDetail(detail);
	    
	    // Token details must be filled in before writeLog, which decides on the tenant headers
	    // from projectId.
	    refreshOMTokenInfo(httpRequest,log);
	    log.setTerminal(HttpContextUtil.getLoginAddress(httpRequest));        
        log.setUserId(HttpContextUtil.getUserName(httpRequest));
        
        return writeLog(log);
	}
}
