/*
 * Maps a data-type name to a verifier, ignoring case, and resolves a "List<...>" form to the same
 * verifier as its item type. Built-in names are checked first and get a new instance on every
 * call. Other names fall back to instances stored by registerVerifyType, which all callers share,
 * so a registered name that matches a built-in is never returned.
 */
package com.misara.cbb.common.validator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class VerifyFactory
{
    private static Map<String, IVerify> datatype2VerifyClass = new HashMap<String, IVerify>();

    private VerifyFactory()
    {
    }

    public static void registerVerifyType(String dataType, IVerify newVerifyObj)
    {
        if (null == dataType || dataType.isEmpty())
        {
            return;
        }

        // Keys are upper-cased with a fixed locale, the same way createVerify upper-cases its
        // lookups, so input case does not matter; registering a name again replaces the earlier
        // instance.
        String dataTypeTemp = dataType.toUpperCase(Locale.ENGLISH);
        datatype2VerifyClass.put(dataTypeTemp, newVerifyObj);

    }

    public static IVerify createVerify(String dataType)
    {
        // 通过数据类型创建对象
        if (null == dataType || dataType.isEmpty())
        {
            return null;
        }
        
        if (checkMatchDataType(dataType,"num")||checkMatchDataType(dataType,"int"))
        {
            return new IntVerify();
        }
        else if (checkMatchDataType(dataType,"IntRatio"))
        {
            return new IntRatioVerify();
        }
        else if (checkMatchDataType(dataType,"IP"))
        {
            return new IPVerify();
        }
        else if (checkMatchDataType(dataType,"Neid"))
        {
            return new NeidVerify();
        }
        else if (checkMatchDataType(dataType,"String"))
        {
            return new StrVerify();
        }
        else if (checkMatchDataType(dataType,"float")||checkMatchDataType(dataType,"double") )
        {
            return new DoubleVerify();
        }
        else
        {
            String dataTypeTemp = dataType.toUpperCase(Locale.ENGLISH);
            // Strips a LIST<...> wrapper, so "list<Foo>" becomes "LIST<FOO>" and then "FOO"; a
            // name without the wrapper stays unchanged.
            String itemType = dataTypeTemp.replaceFirst("^LIST<(.*)>$", "$1");
            if (datatype2VerifyClass.containsKey(dataTypeTemp)
                    || datatype2VerifyClass.containsKey(itemType))
            {
                // An entry under the exact name wins over one under the item name.
                return datatype2VerifyClass.getOrDefault(dataTypeTemp, datatype2VerifyClass.get(itemType));
            }
            else
            {
                return null;
            }

        }

    }

    private static boolean checkMatchDataType(String dataType, String dataTypeCfg)
    {
        return dataType.equalsIgnoreCase(dataTypeCfg) || dataType.equalsIgnoreCase("List<" + dataTypeCfg + ">");
    }

}
