/*
 * Base for the shown validators. setCfgValue copies limits from a ParaVerifyObj into protected
 * fields, and subclasses override verify to combine the helpers here: empty handling, enum
 * membership, numeric range and the regex validator. Fields must be configured before verifying,
 * since the range check reads min and max directly.
 */
package com.misara.cbb.common.validator;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class AbstractVerify implements IVerify
{

	protected  BigInteger min;
	protected  BigInteger max;
	/**
	 * Ratio bounds for ratio-style checks; they stay 0 to 255 until setCfgValue replaces them.
	 */
	protected int minRatio = 0;
	protected int maxRatio = 255;
	protected int errorcode = 0;
	protected boolean required = false;
	protected String validator = "";
	protected List<String> enumscope = new ArrayList<String>();
	protected String forbiddenchar = "";
	private static final int SIXTH_CHARACTER=6;
	private static final int FIRST_CHARACTER=1;
	

	/**
	 * The base behaviour rejects every value; each shown subclass overrides it.
	 */
	@Override
	public boolean verify(String value)
	{
		return false;
	}

	@Override
	public void setCfgValue(ParaVerifyObj cfgObj)
	{
		this.min = cfgObj.getMin();
		this.max = cfgObj.getMax();
		this.minRatio = cfgObj.getMinRatio();
		this.maxRatio = cfgObj.getMaxRatio();
		this.errorcode = cfgObj.getErrorcode();
		this.required = cfgObj.isRequired();
		this.validator = cfgObj.getValidator();
		this.enumscope = cfgObj.getEnumscope();
		this.forbiddenchar = cfgObj.getForbiddenchar();
	}
	
	/**
	 * Result for a null or empty input: accepted only when the field is optional.
	 */
	protected boolean verifyNullOrEmpty()
	{
		if(!required)
		{
			return true;
		}
		return false;
	}
	
	protected boolean verifyEnumscope(String value)
	{
		if(enumscope.contains(value))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false for null or for text failing the numeric pattern. Values containing "."
	 * compare as BigDecimal, others as BigInteger, both inclusive; with min 0 and max 10, "10" and
	 * "5.5" pass but "11" fails. Unparseable text throws NumberFormatException, which callers
	 * catch, and min and max must be non-null.
	 */
	protected boolean verifyMaxMin(String value)
	{
		if(value == null){
			return false;
		}
		String reqValue = Normalizer.normalize(value, Normalizer.Form.NFKC);
		String regex ="^(\\-)?[0-9]+(.[0-9]*)?$";
		if(!reqValue.matches(regex)){
			return false;
		}
		
		if(value.contains("."))
		{
			BigDecimal dValue = new BigDecimal(value);
			BigDecimal dValueMin = new BigDecimal(min);
			BigDecimal dValueMax = new BigDecimal(max);
			
			return dValue.compareTo(dValueMin)>=0 && dValue.compareTo(dValueMax)<=0;
		}
		BigInteger iValue = new BigInteger(value);
		
		return iValue.compareTo(min)>=0 && iValue.compareTo(max)<=0;
	}
	
	protected boolean verifyValidator(String value)
	{
		// No configured validator means no constraint.
		if(validator==null || validator.isEmpty())
		{
			return true;
		}
		if(validator.contains("regex("))
		{//regex(^1[3|4|5|7|8][0-9]{9}$)
			// Strips the 6-character "regex(" prefix and the final ")", so "regex(^a$)" yields the
			// pattern "^a$".
			String regex=validator.substring(SIXTH_CHARACTER, validator.length()-FIRST_CHARACTER);
			String reqValue = Normalizer.normalize(value, Normalizer.Form.NFKC);
			if(!reqValue.matches(regex)){
				return false;
			}
		}
		return true;
	}
	
	public BigInteger getMin() {
		return min;
	}

	public BigInteger getMax() {
		return max;
	}

	public int getMinRatio() {
		return minRatio;
	}

	public int getMaxRatio() {
		return maxRatio;
	}

	public int getErrorcode() {
		return errorcode;
	}

	public boolean isRequired() {
		return required;
	}

	public String getValidator() {
		return validator;
	}

	public List<String> getEnumscope() {
		return enumscope;
	}

	public String getForbiddenchar() {
		return forbiddenchar;
	}

	public void setMin(BigInteger min) {
		this.min = min;
	}

	public void setMax(BigInteger max) {
		this.max = max;
	}

	public void setMinRatio(int minRatio) {
		this.minRatio = minRatio;
	}

	public void setMaxRatio(int maxRatio) {
		this.maxRatio = maxRatio;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}

	public void setEnumscope(List<String> enumscope) {
		this.enumscope = enumscope;
	}

	public void setForbiddenchar(String forbiddenchar) {
		this.forbiddenchar = forbiddenchar;
	}
	
	
}
