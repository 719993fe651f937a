/*
 * The three lowercase header names the filter captures and forwards.
 */
package com.misara.cbb.common.restfultool;

/**
 * 保存常用的常量
 **/
public interface Constant {
    String X_SOLUTION_ORG = "x-solution-org";
    String X_SOLUTION_VERSION = "x-solution-version";
    String X_TRACE_BIZID = "x-trace-bizid";
}
