/*
 * Validates one field value as an NE id, reusing the AbstractVerify checks for empty input, the
 * validator pattern, the enum list and the bounds.
 */
package com.misara.cbb.common.validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accepts an NE id: a whole number without sign or point, within [min, max]. Checks run in this
 * order: empty input, validator pattern, enum, then the number and its range.
 */
public class NeidVerify extends AbstractVerify
{
    public static final Logger LOGGER = LoggerFactory.getLogger(NeidVerify.class);

    @Override
    public boolean verify(String value)
    {
        if (null == value || value.isEmpty())
            return verifyNullOrEmpty();
        if (!verifyValidator(value))
            return false;
        if (!enumscope.isEmpty())
            return verifyEnumscope(value);
        // The digit test runs first, so verifyMaxMin only ever sees unsigned digits; -1, 1.0 and "
        // 1" fail here. Leading zeros, as in 007, pass this test.
        if (!value.matches("^[0-9]+$") || !verifyMaxMin(value))
        {
            LOGGER.info("valid failed, the value is not an NE id in the range");
            return false;
        }
        return true;
    }
}
