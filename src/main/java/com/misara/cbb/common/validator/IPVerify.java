/*
 * Validates one field value as an IP address on top of the shared AbstractVerify checks, and the
 * first check that decides ends the call.
 */
package com.misara.cbb.common.validator;

import org.apache.hc.core5.net.InetAddressUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accepts an IPv4 address in dotted form or an IPv6 address. Checks run in this order: empty
 * input, validator pattern, enum, then the address form.
 */
public class IPVerify extends AbstractVerify
{
    public static final Logger LOGGER = LoggerFactory.getLogger(IPVerify.class);

    @Override
    public boolean verify(String value)
    {
        if (null == value || value.isEmpty())
            return verifyNullOrEmpty();
        if (!verifyValidator(value))
            return false;
        // A non-empty enum list decides alone: a listed value passes without the address check,
        // and anything else fails.
        if (!enumscope.isEmpty())
            return verifyEnumscope(value);
        // Only literal addresses pass; host names never do.
        if (InetAddressUtils.isIPv4Address(value) || InetAddressUtils.isIPv6Address(value))
        {
            return true;
        }
        LOGGER.info("valid failed, the value is not an IP address");
        return false;
    }
}
