/*
 * Pairs two untyped objects, so callers cast on every read. The value has no setter, so only the
 * name can change after construction.
 */
package com.misara.cbb.common.data.file;

/**
 * A name and a value; CsvFileMgr keeps a file's line count as the name and its creation time in
 * UTC seconds as the value.
 */
public class NameValuePair {
    private Object name;

    private Object value;

    public NameValuePair(Object name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }
}
