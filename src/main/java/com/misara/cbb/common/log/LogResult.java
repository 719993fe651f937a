/*
 * Outcome of a logged operation; getValue supplies the text stored in the log record's result.
 */
package com.misara.cbb.common.log;

public enum LogResult
{
    SUCCESSFUL("SUCCESSFUL"), FAILURE("FAILURE"), PARTIAL_SUCCESS("PARTIAL_SUCCESS");

    private String value;

    private LogResult(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return this.value;
    }
}
