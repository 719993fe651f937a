/*
 * Validates a decimal or integer string. Empty input passes only if the field is optional;
 * otherwise the regex validator runs, then the inclusive min/max range, and parse failures count
 * as rejection.
 */
package com.misara.cbb.common.validator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoubleVerify extends AbstractVerify
{
	public static final Logger LOGGER = LoggerFactory.getLogger(DoubleVerify.class);

	@Override
	/**
	 * @Title: verify
	 * @Description: 验证double类型的输入值是否在规定的区间范围之内
	 * @param @param
	 *            value 待验证的输入内容
	 * @return boolean true 验证成功，否则不成功
	 */
	public boolean verify(String value) {
		// 验证参数是否规定为可空，即required为false,同时输入值为空，则不检查是否在区间范围内，直接返回true;
		// 如果是，则继续检查
		if (StringUtils.isEmpty(value))
			return verifyNullOrEmpty();

		if (!verifyValidator(value))
			return false;

		try
		{
			// 检查是否在规定区间范围内

			boolean bResult = verifyMaxMin(value);
			if (bResult == false) {
				LOGGER.info("valid failed, value is not in the range");
			}

			return bResult;
		} catch (NumberFormatException e)
		{
			// verifyMaxMin throws this when text passes its pattern but cannot be parsed.
			LOGGER.info("valid failed, value is not valid double or float value");
			return false;
		}
	}
}
