/*
 * Validates either a single integer or a pair such as "2:3". A plain integer must fall within min
 * and max, while each side of a pair must fall within minRatio and maxRatio. Unlike the other
 * validators it applies neither the regex validator nor the enum list.
 */
package com.misara.cbb.common.validator;

import java.text.Normalizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntRatioVerify extends AbstractVerify 
{
    public static final Logger LOGGER = LoggerFactory.getLogger(IntRatioVerify.class);
    @Override
    /**
     * @Title: verify  
     * @Description: 验证number:number类型的输入值是否在规定的区间范围之内
     * @param @param value 待验证的输入内容
     * @return boolean   true 验证成功，否则不成功
     */
    public boolean verify(String value) {
        //验证参数是否规定为可空，即required为false,同时输入值为空，则不检查是否在区间范围内，直接返回true;
        //如果是，则继续检查
        if(null == value || value.isEmpty())
            return verifyNullOrEmpty();
        
        String reqValue = Normalizer.normalize(value, Normalizer.Form.NFKC);
        // Digits, an optional single colon, then optional digits; "5:" matches here but fails
        // later.
        String regex = "^([0-9]+)([:]?)([0-9]*)$"; 
        if (!reqValue.matches(regex)) {
          return false;
        }
        
        boolean bResult = false;
        try
        {
            //如果不包含”：“符号，则验证该输入值是否为一个正常范围内的整数值
            if(!reqValue.contains(":"))
            {
                //检查是否在规定区间范围内
                bResult = verifyMaxMin(reqValue);
                if (bResult == false)
                {
                   LOGGER.error("valid failed: IntRatio value is not between " + this.min + " and " + this.max);
                }
                return bResult;
            }
            //否则验证该输入值是否为合法的number:number值，如2:2, 1:3
            else
            {
                String[] subValue = reqValue.split(":");
                // "5:".split(":") yields one element because trailing empty strings are dropped,
                // so it is rejected here.
                if(subValue.length != 2)
                    return false;
                
                // Parts too large for int throw NumberFormatException and are rejected in the
                // catch below.
                int comm1 = Integer.parseInt(subValue[0]); 
                int comm2 = Integer.parseInt(subValue[1]);
                // Both bounds are inclusive; with ratio bounds 0 and 255, "2:3" passes and "2:300"
                // fails.
                if (comm1 < this.minRatio || comm1 > this.maxRatio
                        || comm2 < this.minRatio || comm2 > this.maxRatio)
                {
                    return false;
                }
                return true;
            }
        }catch (NumberFormatException e)
        {
            LOGGER.error("valid failed: IntRation value is not valid integer value");
            return false;
        }
    }

}
