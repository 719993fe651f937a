/*
 * Validates an integer string. Empty input passes only if the field is optional; otherwise the
 * regex validator runs, then either enum membership or the inclusive min/max range decides.
 */
package com.misara.cbb.common.validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntVerify extends AbstractVerify
{
	public static final Logger LOGGER = LoggerFactory.getLogger(IntVerify.class);
	@Override
	
    /**
     * @Title: verify
     * @Description: 验证整数类型的输入值是否在枚举值范围内或在规定区间范围之内
     * @param @param
     *            value 待验证的输入内容
     * @return boolean true 验证成功，否则不成功
     */
	public boolean verify(String value) 
	{
		//验证参数是否规定为可空，即required为false,同时输入值为空，则不检查是否在区间范围内，直接返回true;
		//如果是，则继续检查
		if(null == value || value.isEmpty())
			return verifyNullOrEmpty();

		//验证参数是否满足validator验证公式
		if (!verifyValidator(value))
			return false;

		// A non-empty enum list replaces the range check entirely; the value must equal an entry
		// exactly.
		if (!enumscope.isEmpty())
			return verifyEnumscope(value);

		try
		{
			//检查是否在规定区间范围内
			boolean bResult = verifyMaxMin(value);
			if (bResult == false)
			{
			    LOGGER.info("valid failed, value is not in the range");
			}
	        return bResult;
		} catch (NumberFormatException e)
		{
            // Thrown by verifyMaxMin when text matches its pattern but cannot be parsed.
            LOGGER.info("valid failed, the value is not valid integer");
			return false;
		}
	}
}
