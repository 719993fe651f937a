/*
 * Holds one parameter-check entry read from configuration, with defaults for any field left unset,
 * and converts it into a ParaVerifyObj. The enum scope is kept here as one comma-separated string.
 * toParaVerifyObj splits it into a list and, for the "num" data type, expands numeric ranges into
 * individual values.
 */
package com.misara.cbb.common.validator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ParaVerifyCfgFileObj {
	 /**
	  * Ratio and list-size limits are package-visible; the constructor defaults them to 0, 65535
	  * and 255.
	  */
	 protected int minratio;
	 protected int maxratio;
	 protected int maxlistsize;
	 static final int RATIO_MAX_VALUE = 65535;		// 比例参数的默认最大值
	 static final int MAX_LIST_SIZE = 255;	 		// list类型参数值限制的最大长度
	 private static final int STR_TEMPS_LEN = 2;			// 区间形式枚举值以'-'分隔后的段数
	 private String method;
	 private String url;
	 private String attr;
	 private String datatype;
	 private BigInteger min;
	 private BigInteger max;
	 private int errorcode;
	 private boolean required;
	 private boolean cancelpublicforbidenchar;
	 private String forbiddenchar;
	 private String validator;
	 private String enumscope;
	 
	/**
	 * min and max both start at zero, so an entry without a configured range accepts only 0 in the
	 * inclusive range check.
	 */
	ParaVerifyCfgFileObj() {
		 method = "";
		 url = "";
		 attr = "";
		 datatype = "";
		 min = BigInteger.ZERO;
		 max = BigInteger.ZERO;
		 minratio = 0;
		 maxratio = RATIO_MAX_VALUE;
		 maxlistsize = MAX_LIST_SIZE;
		 errorcode = 0;
		 required = false;
		 validator = "";
		 enumscope = "";
	     forbiddenchar = "";
	     cancelpublicforbidenchar = false;
	}
	/**
	 * Copies every field into a new ParaVerifyObj, then sets its enum list only when the scope
	 * string is non-empty.
	 */
	ParaVerifyObj toParaVerifyObj()
	{
		ParaVerifyObj obj = new ParaVerifyObj();
		obj.setMethod(method);
		obj.setUrl(url);
		obj.setAttr(attr);
		obj.setDatatype(datatype);
		obj.setMin(min);
		obj.setMax(max);
		obj.setMinRatio(minratio);
		obj.setMaxRatio(maxratio);
		obj.setMaxlistsize(maxlistsize);
		obj.setErrorcode(errorcode);
		obj.setValidator(validator);
		obj.setRequired(required);
		obj.setForbiddenchar(forbiddenchar);
		obj.setCancelpublicforbidenchar(cancelpublicforbidenchar);
		if(enumscope== null || enumscope.isEmpty())
		{
			return obj;
		}
		String [] strEnumscopes = enumscope.split(",");
		// Arrays.asList returns a fixed-size list backed by the split array; entries are not
		// trimmed, so "1, 2" keeps " 2".
		List<String> strEnumscopeList = Arrays.asList(strEnumscopes);
		//datatype为num时，将形如3-5的区间枚举值展开为连续整数
		if("num".equalsIgnoreCase(datatype)&&enumscope.contains("-"))
		{
		    List<String> strEnumscopeOfIntList = new ArrayList<String>();
		    for(String str: strEnumscopeList)
		    {
		        
		        // "3-5" expands to "3", "4", "5"; a reversed range such as "5-3" adds nothing.
		        if (str.contains("-"))
		        {
		            String[] strTemps = str.split("-");
		            // Entries that split into other than two parts, such as "1-2-3", are dropped.
		            if (strTemps.length == STR_TEMPS_LEN)
		            {
		                // Non-numeric bounds throw NumberFormatException out of toParaVerifyObj.
		                int i = Integer.parseInt(strTemps[0]);
		                int iMax = Integer.parseInt(strTemps[1]);
		                
		                for (; i <= iMax; i++)
		                {
		                    strEnumscopeOfIntList.add(Integer.toString(i));
		                }
		            }
		            
		        }
		        else
		        {
		            // Entries without "-" are kept as given, so "1,3-4" becomes "1", "3", "4".
		            strEnumscopeOfIntList.add(str);
		        }
		    }
			obj.setEnumscope(strEnumscopeOfIntList);
			return obj;
		}
		// Other data types, or scopes without "-", keep every entry as a literal string.
		obj.setEnumscope(strEnumscopeList);
		return obj;
	}
	public int getMinratio() {
		return minratio;
	}
	public int getMaxratio() {
		return maxratio;
	}
	public int getMaxlistsize() {
		return maxlistsize;
	}
	public String getMethod() {
		return method;
	}
	public String getUrl() {
		return url;
	}
	public String getAttr() {
		return attr;
	}
	public String getDatatype() {
		return datatype;
	}
	public BigInteger getMin() {
		return min;
	}
	public BigInteger getMax() {
		return max;
	}
	public int getErrorcode() {
		return errorcode;
	}
	public boolean isRequired() {
		return required;
	}
	public boolean isCancelpublicforbidenchar() {
		return cancelpublicforbidenchar;
	}
	public String getForbiddenchar() {
		return forbiddenchar;
	}
	public String getValidator() {
		return validator;
	}
	public String getEnumscope() {
		return enumscope;
	}
	public void setMinratio(int minratio) {
		this.minratio = minratio;
	}
	public void setMaxratio(int maxratio) {
		this.maxratio = maxratio;
	}
	public void setMaxlistsize(int maxlistsize) {
		this.maxlistsize = maxlistsize;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setAttr(String attr) {
		this.attr = attr;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public void setMin(BigInteger min) {
		this.min = min;
	}
	public void setMax(BigInteger max) {
		this.max = max;
	}
	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	public void setCancelpublicforbidenchar(boolean cancelpublicforbidenchar) {
		this.cancelpublicforbidenchar = cancelpublicforbidenchar;
	}
	public void setForbiddenchar(String forbiddenchar) {
		this.forbiddenchar = forbiddenchar;
	}
	public void setValidator(String validator) {
		this.validator = validator;
	}
	public void setEnumscope(String enumscope) {
		this.enumscope = enumscope;
	}
}
