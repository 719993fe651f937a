/*
 * Stand-in for platform code: one named value of a Config (a <param name="...">value</param>
 * element).
 */
package com.huawei.bsp.config;

public class Param {
    private final String name;

    private final String value;

    Param(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
