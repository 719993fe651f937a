package com.misara.cbb.common.validator;

/**
 * setCfgValue must run before verify, because AbstractVerify keeps min and max null until then.
 */
public interface IVerify {
	/**
	 * @Title: verify
	 * @Description: 验证数值类型的输入值是否在规定的区间范围之内
	 * @param @param
	 *            value 待验证的输入内容
	 * @return boolean true 验证成功，否则不成功
	 */
	boolean verify(String value);


	/** 初始化校验配置参数值
	 * @Title: setCfgValue 
	 * @Description: 初始化校验配置参数值
	 * @param @param cfgObj 
	 * @return void
	 */
	void setCfgValue(ParaVerifyObj cfgObj);
	
}
