/*
 * Turns message keys into localized text and records operation audit entries through
 * OperationLogUtils.writeLogString at MINOR level. The writing methods resolve keys with
 * ResourceUtil under the SysEnvironment locale and map the success flag to SUCCESSFUL or FAILURE.
 * They log an end marker in a finally block, so the marker appears even when writing throws.
 */
package com.misara.cbb.common.log;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.util.Locale;

public class OperationLog
{
    private static final Logger logger = OssLogFactory.getLogger(OperationLog.class);

    /**
     * Private, so the class is used only through its static methods.
     */
    private OperationLog()
    {
    }

    public static void addOperationLogOnlyApp(String targetObj, String operationName, String detail,
            boolean isSuccessful, HttpContext httpContext) throws ServiceException
    {
        Locale loc = SysEnvironment.getLocale();
        final LogResult logResult = isSuccessful ? LogResult.SUCCESSFUL : LogResult.FAILURE;

        try
        {
            // Passes the target translation as both target and source. The operation key joins
            // targetObj and operationName with a dot; for example, path and create give
            // path.create.
            OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,
                    ResourceUtil.getMessage(targetObj, loc), ResourceUtil.getMessage(targetObj, loc),
                    ResourceUtil.getMessage(targetObj+"."+operationName, loc), detail, logResult);
        }
        finally
        {
        	logger.info("addOperationLogOnlyApp end!");
        }
    }

    public static void addOperationLogOnlyApp(String targetObj, String sourceObj, String operationName, String detail,
            boolean isSuccessful, HttpContext httpContext) throws ServiceException
    {
        Locale loc = SysEnvironment.getLocale();
        final LogResult logResult = isSuccessful ? LogResult.SUCCESSFUL : LogResult.FAILURE;

        try
        {
            // Unlike the other overload, source has its own key and operationName is used whole as
            // the operation key.
            OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,
                    ResourceUtil.getMessage(targetObj, loc), ResourceUtil.getMessage(sourceObj, loc),
                    ResourceUtil.getMessage(operationName, loc), detail, logResult);
        }
        finally
        {
        	logger.info("addOperationLogOnlyApp end!");
        }
    }

    public static String getOperLogDetailInfo(String operLogstr, String operObj, boolean isSuccessful)
    {
    	// Builds the target text, a space, operObj, a space and the success or failure word. For
    	// example, key text Delete, operObj link1 and success give Delete link1 followed by the
    	// common.Successfully text. An empty operObj leaves two spaces in a row.
    	if((null == operLogstr) || operLogstr.isEmpty()){
    		return "";
    	}
        Locale loc = SysEnvironment.getLocale();
        final String target =  ResourceUtil.getMessage(operLogstr, loc);
        final String operSuccessStr = ResourceUtil.getMessage("common.Successfully", loc);
        final String operFailStr    = ResourceUtil.getMessage("common.Failed", loc);
        
        // An empty translation also yields an empty string, so callers never get a sentence
        // without its leading target.
        if(target.isEmpty()) return "";  

        StringBuffer buff = new StringBuffer(target);
        buff.append(' ');

        if(!operObj.isEmpty()){
        	buff.append(operObj);
        }
        
        if(isSuccessful){
            buff.append(' ').append(operSuccessStr);
        }else{
            buff.append(' ').append(operFailStr);
        }

        return buff.toString();
    }

    public static void addOperationLog(String target, String operationName, String detail, boolean isSuccessful,
    								   String source,HttpContext httpContext){
    	String newDetail = detail;	
        Locale loc = SysEnvironment.getLocale();
        final LogResult logResult = isSuccessful ? LogResult.SUCCESSFUL : LogResult.FAILURE;
        String targetObj = ResourceUtil.getMessage(target, loc);
        String sourceObj = ResourceUtil.getMessage(source, loc);
        // Here the operation key is built from source, not target; for example, source alarm and
        // operationName ack give alarm.ack.
        String operationObj = ResourceUtil.getMessage(source+"."+operationName, loc);
        // Prefixes the translated target and operation, giving target:operation, or
        // target:operation:detail when the trimmed detail is non-empty.
        if(newDetail.trim().isEmpty()){
        	newDetail = targetObj + ":" + operationObj;
        }else{
        	newDetail = targetObj + ":" + operationObj+":"+newDetail;
        }
        
        try{
        	OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,                   
                    targetObj, sourceObj, operationObj,newDetail, logResult);
        }finally
        {
        	logger.info("addOperationLog end!");
        }
    }
    
    public static String getLoggerTarget(String loggerTarget)
    {
        Locale loc = SysEnvironment.getLocale();
        return ResourceUtil.getMessage(loggerTarget, loc);
    }
    
}
