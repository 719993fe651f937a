/*
 * Validates a string against rules held in the inherited verifier state: emptiness, a pattern
 * check, an allowed-value list, forbidden substrings and a length range. The rules run in that
 * order, and the first one that fails decides the result.
 */
package com.misara.cbb.common.validator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrVerify  extends AbstractVerify
{
    public static final Logger LOGGER = LoggerFactory.getLogger(StrVerify.class);

    @Override
    public boolean verify(String value)
    {
        // 检查非空
        if (StringUtils.isEmpty(value))
        {
            return verifyNullOrEmpty();
        }
        
        // 检查正则匹配
        if(!verifyValidator(value))
        {
            return false;
        }
        
        // 检查枚举范围
        if(!enumscope.isEmpty())
        {
            return verifyEnumscope(value);
        }
        
        // 检查禁止字符
        if (!verifyForbiddenchar(value))
        {
            return false;
        }
        
        
        // 检查长度
        if (value.length() < min.intValue() || value.length() > max.intValue())
        {
            LOGGER.info("valid failed,  length is invalid");
            return false;
        }

        return true;
    }

    
    /** 
     * 检查是否含有禁止字符（以逗号分隔）
     */
    private boolean verifyForbiddenchar(String value)
    {
        if (null != forbiddenchar && !forbiddenchar.isEmpty())
        {
            String[] strs = forbiddenchar.split(",");
            for (String achar : strs)
            {
                if (value.contains(achar))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
