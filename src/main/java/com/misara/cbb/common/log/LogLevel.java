/*
 * MINOR is the only constant, so every record built from this enum carries that single level.
 */
package com.misara.cbb.common.log;

/**
 * Level of an audit record; the value string equals the constant name and is stored as the level.
 */
public enum LogLevel
{
    MINOR("MINOR");

    private String value;

    private LogLevel(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return this.value;
    }
}
